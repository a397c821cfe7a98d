/*
 * Starts the app as its manifest declares it and checks what the Application set up before any
 * screen opened: app id, stylesheet, asset decryption, the two custom modules, and the crash
 * handler as the default uncaught-exception handler. It then resolves the package's launch intent,
 * builds that activity, and checks that it becomes the app's root activity.
 */
package com.talrebex.cda3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.nordatra.eseenet.crash.CrashHandler;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.KrollModuleInfo;
import org.appcelerator.kroll.KrollRuntime;
import org.appcelerator.kroll.runtime.v8.V8Runtime;
import org.appcelerator.kroll.util.KrollAssetHelper;
import org.appcelerator.titanium.TiApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

	@Test
	public void theManifestsApplicationSetsUpTheHostAndLaunchesTheRootActivity() {
		// Robolectric creates the manifest's Application before the test runs, so this cast also
		// checks that the manifest names this class.
		Application app = (Application) RuntimeEnvironment.getApplication();
		assertEquals("com.talrebex.cda3", app.getAppInfo().getId());
		assertTrue(app.getStylesheet() instanceof ApplicationStylesheet);
		assertTrue(KrollAssetHelper.getAssetCrypt() instanceof AssetCryptImpl);
		// The string comparison requires exactly these two modules, in the order the loaded-module
		// map's key set yields them.
		assertEquals("[com.dalvafen.EseeProModule, com.dalvafen.EseeRadar]",
				((V8Runtime) KrollRuntime.getInstance()).getLoadedModules().keySet().toString());
		List<String> ids = new ArrayList<String>();
		for (KrollModuleInfo info : KrollModule.getCustomModuleInfoList()) ids.add(info.getId());
		assertTrue(ids.contains("com.dalvafen.EseeProModule") && ids.contains("com.dalvafen.EseeRadar"));
		assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());

		// Resolving the launch intent through the package manager checks the manifest's launcher
		// entry rather than naming the class directly.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(Activity.class.getName(), launch.getComponent().getClassName());
		// setup() carries the activity through create, start and resume, after which the host must
		// report it as the root.
		Activity root = Robolectric.buildActivity(Activity.class, launch).setup().get();
		assertSame(root, TiApplication.getAppRootOrCurrentActivity());
	}
}
