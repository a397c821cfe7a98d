/*
 * Stand-in for the GL surface behind android.opengl.GLSurfaceView, beside ShadowCanvasSurfaceView
 * (a shadow of a subclass must extend its parent's shadow): there is no GL here, so as in
 * Robolectric's own GLSurfaceView shadow no GL thread is paused or resumed, and the surface
 * callbacks, which would wait for that thread, are not fired.
 */
package stubs.screen;

import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GLSurfaceView.class)
public class ShadowCanvasGLSurfaceView extends ShadowCanvasSurfaceView {

	/**
	 * Android starts the GL thread here; this does nothing.
	 */
	@Implementation
	@Override
	protected void onAttachedToWindow() {
	}

	@Implementation
	protected void onPause() {
	}

	@Implementation
	protected void onResume() {
	}
}
