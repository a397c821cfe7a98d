/*
 * Stand-in for Titanium's TiRootActivity (the host's first activity, not served): as the host does,
 * it has the application verify its custom modules on creation, and hands activity results and its
 * destruction on to the module instances. It runs no JavaScript.
 */
package org.appcelerator.titanium;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.appcelerator.kroll.KrollModule;

public class TiRootActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TiApplication) getApplication()).verifyCustomModules(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		for (KrollModule module : ((TiApplication) getApplication()).getModuleInstances()) {
			module.onResult(this, requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		for (KrollModule module : ((TiApplication) getApplication()).getModuleInstances()) {
			module.onDestroy(this);
		}
		super.onDestroy();
	}
}
