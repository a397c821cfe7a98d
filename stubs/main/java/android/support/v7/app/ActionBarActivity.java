/*
 * Stand-in for the Android support library v7 (appcompat) ActionBarActivity, which no registry
 * serves: an Activity whose support action bar hands on to the platform action bar.
 */
package android.support.v7.app;

import android.app.Activity;

public class ActionBarActivity extends Activity {
	private ActionBar supportActionBar;

	public ActionBar getSupportActionBar() {
		if (supportActionBar == null && getActionBar() != null) {
			supportActionBar = new ActionBar(getActionBar());
		}
		return supportActionBar;
	}
}
