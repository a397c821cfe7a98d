/*
 * Stand-in for Titanium's TiApplication (the host program's Application, not served): it keeps the
 * app info and stylesheet the app posts, the module instances, and the current activity, tracked
 * with ActivityLifecycleCallbacks. It runs no JavaScript.
 */
package org.appcelerator.titanium;

import android.app.Activity;
import android.os.Bundle;

import org.appcelerator.kroll.KrollModule;

import java.util.ArrayList;
import java.util.List;

public abstract class TiApplication extends android.app.Application {
	private static TiApplication instance;
	private static Activity rootActivity, currentActivity;

	protected ITiAppInfo appInfo;
	protected TiStylesheet stylesheet;
	private ITiAppInfo postedAppInfo;
	private TiStylesheet postedStylesheet;
	private final List<KrollModule> modules = new ArrayList<KrollModule>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		rootActivity = currentActivity = null;
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle b) {
				if (a instanceof TiRootActivity) rootActivity = a;
				currentActivity = a;
			}
			public void onActivityResumed(Activity a) { currentActivity = a; }
			public void onActivityDestroyed(Activity a) {
				if (a == currentActivity) currentActivity = null;
				if (a == rootActivity) rootActivity = null;
			}
			public void onActivityStarted(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
		});
	}

	public static TiApplication getInstance() {
		return instance;
	}

	/** Publishes appInfo to the host. */
	public void postAppInfo() {
		postedAppInfo = appInfo;
	}

	/** Ends the application's setup: the stylesheet set so far is the one the host uses. */
	public void postOnCreate() {
		postedStylesheet = stylesheet;
	}

	public ITiAppInfo getAppInfo() {
		return postedAppInfo;
	}

	public TiStylesheet getStylesheet() {
		return postedStylesheet;
	}

	public abstract void verifyCustomModules(TiRootActivity rootActivity);

	public static Activity getAppRootOrCurrentActivity() {
		return currentActivity != null ? currentActivity : rootActivity;
	}

	public void registerModuleInstance(KrollModule module) {
		modules.add(module);
	}

	public List<KrollModule> getModuleInstances() {
		return modules;
	}
}
