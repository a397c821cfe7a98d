/*
 * Stand-in for the Android support library v7 (appcompat) ActionBar: hands each call on to the
 * platform action bar.
 */
package android.support.v7.app;

public class ActionBar {
	private final android.app.ActionBar platform;

	ActionBar(android.app.ActionBar platform) {
		this.platform = platform;
	}

	public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
		platform.setDisplayHomeAsUpEnabled(showHomeAsUp);
	}

	public void setTitle(CharSequence title) {
		platform.setTitle(title);
	}

	public void hide() {
		platform.hide();
	}

	public void show() {
		platform.show();
	}

	public boolean isShowing() {
		return platform.isShowing();
	}
}
