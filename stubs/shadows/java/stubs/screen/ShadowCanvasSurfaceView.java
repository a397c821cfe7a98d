/*
 * Stand-in for the display surface behind android.view.SurfaceView, which Robolectric's host has
 * not got: once the view is attached and laid out, the holder tells its callbacks that the surface
 * is created and its size, and lockCanvas hands out a Canvas over a Bitmap of the view's size,
 * so code that draws on the surface runs as on a device.
 */
package stubs.screen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowCanvasSurfaceView extends ShadowSurfaceView {
	private final CanvasHolder holder = new CanvasHolder();
	private Bitmap surface;
	private static boolean pixelsCopied;

	/**
	 * Robolectric's native graphics set themselves up at their first pixel copy, and decoder
	 * threads making that first copy at once abort or hang the JVM: so it is made here, on the
	 * main thread, as the first pane is made and before any decoder can start.
	 */
	public ShadowCanvasSurfaceView() {
		if (!pixelsCopied) {
			pixelsCopied = true;
			Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsFromBuffer(ByteBuffer.wrap(new byte[4]));
		}
	}

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Implementation
	@Override
	protected void onAttachedToWindow() {
		// Created and changed fire once per attach; Android also sends surfaceChanged on each
		// resize, which this does not.
		realView.post(new Runnable() {
			@Override
			public void run() {
				for (SurfaceHolder.Callback c : holder.getCallbacks()) {
					c.surfaceCreated(holder);
					c.surfaceChanged(holder, PixelFormat.RGB_565, realView.getWidth(), realView.getHeight());
				}
			}
		});
	}

	private class CanvasHolder extends FakeSurfaceHolder {
		@Override
		public Canvas lockCanvas() {
			synchronized (ShadowCanvasSurfaceView.this) {
				int w = Math.max(1, realView.getWidth());
				int h = Math.max(1, realView.getHeight());
				if (surface == null || surface.getWidth() != w || surface.getHeight() != h) {
					surface = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				}
				return new Canvas(surface);
			}
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		@Override
		public Rect getSurfaceFrame() {
			return new Rect(0, 0, realView.getWidth(), realView.getHeight());
		}
	}
}
