package com.nordatra.eseenet.localVideoThumbnail;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * Makes video thumbnails off the main thread and keeps them, since the list builds its rows anew
 * on every getView.
 */
public class MyVideoThumbLoader {

	/**
	 * The budget is an eighth of the maximum heap, counted in bytes. For example, a 256 MB heap
	 * allows 32 MB of thumbnails.
	 */
	private LruCache<String, Bitmap> lruCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Counts bytes so that each entry is weighed in the unit of the budget.
			return value.getByteCount();
		}
	};

	public void showThumbByAsyncTask(String path, ImageView imgview) {
		Bitmap bitmap = lruCache.get(path);
		if (bitmap != null) {
			imgview.setImageBitmap(bitmap);
		} else {
			// Two rows asking for the same uncached path each start a task, and the later put
			// replaces the earlier one.
			new ThumbTask(imgview, path).execute();
		}
	}

	private class ThumbTask extends AsyncTask<Void, Void, Bitmap> {
		private ImageView imgView;
		private String path;

		ThumbTask(ImageView imgView, String path) {
			this.imgView = imgView;
			this.path = path;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
			if (bitmap != null) {
				// LruCache is synchronized, so the put can be made from the background thread.
				lruCache.put(path, bitmap);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// The row may have been given another path meanwhile (the adapter tags each view with its path).
			if (bitmap != null && path.equals(imgView.getTag())) {
				imgView.setImageBitmap(bitmap);
			}
		}
	}
}
