package com.nordatra.eseenet.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Makes the small pictures saved as device thumbnails.
 */
public class ImageCutUtil {
	private static final int THUMB_WIDTH = 320;
	private static final int MAX_KB = 100;

	/** Scales the frame down to thumbnail width, keeping its aspect. */
	public static Bitmap scaleToThumbWidth(Bitmap bitmap) {
		if (bitmap.getWidth() <= THUMB_WIDTH) {
			return bitmap;
		}
		// For example, 1280×720 becomes 320×180; integer division rounds the height down.
		int height = bitmap.getHeight() * THUMB_WIDTH / bitmap.getWidth();
		return Bitmap.createScaledBitmap(bitmap, THUMB_WIDTH, height, true);
	}

	/** Lowers the JPEG quality until the picture fits in MAX_KB, and decodes it back. */
	public static Bitmap compressImage(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Quality steps down from 100 by 10 and stops at 10 even if the result is still too big.
		// The size is counted in whole KB, so up to 103,423 bytes pass.
		while (out.size() / 1024 > MAX_KB && quality > 10) {
			out.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		byte[] bytes = out.toByteArray();
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
}
