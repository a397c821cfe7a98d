/*
 * createQRCodeImage encodes a text with ZXing into a 400-pixel square matrix and paints each cell
 * black or white. createQRCodeFile writes such a bitmap as a PNG under a name built by FileName.
 * Each returns null on failure.
 */
package com.nordatra.eseenet.qr;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nordatra.eseenet.util.FileName;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

/**
 * QR codes: the picture of a text, and its PNG file in the app's picture folder (EseeNet/<date>).
 */
public class EncodingUtil {
	private static final int QR_SIZE = 400;

	public static Bitmap createQRCodeImage(String text) {
		try {
			// The UTF-8 hint lets non-Latin text encode; the writer scales the code to the
			// requested width and height.
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE,
					Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
			int[] pixels = new int[QR_SIZE * QR_SIZE];
			for (int y = 0; y < QR_SIZE; y++) {
				for (int x = 0; x < QR_SIZE; x++) {
					// The array is row-major, so pixel (x, y) lands at y*400+x; for example, (3,
					// 1) goes to index 403.
					pixels[y * QR_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, QR_SIZE, 0, 0, QR_SIZE, QR_SIZE);
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
			// Encoding failures, such as text too long for a QR code, yield null instead of
			// throwing.
			return null;
		}
	}

	public static String createQRCodeFile(Bitmap bitmap) {
		String fileName = FileName.createFolder("EseeNet", "qr" + FileName.generateFileName() + ".png");
		// try-with-resources closes the stream even when compress or the write fails.
		try (FileOutputStream out = new FileOutputStream(fileName)) {
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return fileName;
	}
}
