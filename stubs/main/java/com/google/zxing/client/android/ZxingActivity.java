/*
 * Stand-in for the zxing Android scanner activity (com.google.zxing.client.android.ZxingActivity,
 * not served). There is no camera: the picture to scan is handed in the intent extra EXTRA_PICTURE
 * (a file path) and decoded for real with zxing core in the formats set, when the scanner resumes.
 * A decoded code goes to onDecodeSuccess; a picture with no code gives no result.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collection;
import java.util.Collections;

public abstract class ZxingActivity extends Activity {
	public static final String EXTRA_PICTURE = "com.google.zxing.client.android.PICTURE";
	private Collection<BarcodeFormat> decodeFormats;

	protected void setDecodeFormats(Collection<BarcodeFormat> formats) {
		decodeFormats = formats;
	}

	@Override
	protected void onResume() {
		super.onResume();
		String path = getIntent().getStringExtra(EXTRA_PICTURE);
		Bitmap picture = path == null ? null : BitmapFactory.decodeFile(path);
		if (picture == null) return;
		int w = picture.getWidth(), h = picture.getHeight();
		int[] pixels = new int[w * h];
		picture.getPixels(pixels, 0, w, 0, 0, w, h);
		try {
			Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))),
					Collections.singletonMap(DecodeHintType.POSSIBLE_FORMATS, decodeFormats));
			onDecodeSuccess(result, picture, 1f, 0);
		} catch (NotFoundException e) {
			// no code in the picture: nothing is decoded
		}
	}

	protected abstract void onDecodeSuccess(Result result, Bitmap barCode, float factor, int degrees);
}
