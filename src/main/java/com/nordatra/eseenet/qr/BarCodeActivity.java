/*
 * Opens a ZXing-based scanner that decodes only QR and Code 128 symbols. The first successful
 * decode puts its text into the result Intent, returns RESULT_OK and closes the screen.
 */
package com.nordatra.eseenet.qr;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.ZxingActivity;

import java.util.Collection;
import java.util.EnumSet;

public class BarCodeActivity extends ZxingActivity{
	/**
	 * Extra key that carries the decoded text, so callers read it from the returned Intent under
	 * this exact string.
	 */
	public static final String QR_BAR_CODE_TEXT="QR Bar Code Text";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The set starts empty, so the two formats added below are the only ones passed to
		// setDecodeFormats.
		Collection<BarcodeFormat>formats=EnumSet.noneOf(BarcodeFormat.class);
		formats.add(BarcodeFormat.QR_CODE);
		formats.add(BarcodeFormat.CODE_128);
		setDecodeFormats(formats);
	}
	
	@Override
	protected void onDecodeSuccess(Result result,Bitmap barCode,float factor,int degrees){
	    // The Intent holds only the decoded text; the bitmap, scale factor and rotation passed in
	    // are not used.
	    Intent intent=new Intent();
	    intent.putExtra(QR_BAR_CODE_TEXT,result.getText());
	    // The result is set before finish so the calling activity receives it in onActivityResult.
	    setResult(RESULT_OK,intent);
	    finish();
	 }
}
