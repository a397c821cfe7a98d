/*
 * Starts the Titanium application. It installs the AppInfo metadata and a custom asset crypt. It
 * builds a V8 runtime with two external module bootstraps and starts Kroll on it. It sets the
 * stylesheet, finishes base startup, then lets each module run its app-create hook and registers
 * that module's info.
 */
package com.talrebex.cda3;

import com.dalvafen.EseeProModule.EseeProModuleBootstrap;
import com.dalvafen.EseeProModule.EseeProModuleModule;
import com.dalvafen.EseeRadar.EseeRadarBootstrap;
import com.dalvafen.EseeRadar.EseeRadarModule;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.KrollModuleInfo;
import org.appcelerator.kroll.KrollRuntime;
import org.appcelerator.kroll.runtime.v8.V8Runtime;
import org.appcelerator.kroll.util.KrollAssetHelper;
import org.appcelerator.titanium.TiApplication;
import org.appcelerator.titanium.TiRootActivity;

public final class Application extends TiApplication
{
	private static final String TAG = "Application";

	public void onCreate()
	{
		super.onCreate();

		// Assigned before postAppInfo, which comes right after it.
		appInfo = new com.talrebex.cda3.AppInfo(this);
		postAppInfo();

		//Kroll Custom Assets Crypt Implementation
		KrollAssetHelper.setAssetCrypt(new com.talrebex.cda3.AssetCryptImpl());

		// Kroll runtime initialization
		// --------------------------------------------
		// - passing the current application instance
		// - the KrollRuntime implementation to launch
		
		V8Runtime runtime = new V8Runtime();
		// Both bootstraps are added before KrollRuntime.init receives the runtime, so they are
		// part of it from the start.
		runtime.addExternalModule("com.dalvafen.EseeProModule", EseeProModuleBootstrap.class);
		runtime.addExternalModule("com.dalvafen.EseeRadar", EseeRadarBootstrap.class);

		KrollRuntime.init(this, runtime);

		stylesheet = new ApplicationStylesheet();
		postOnCreate();
		
		// The module hooks run only after postOnCreate, and each hook is followed by its own
		// module-info registration.
		EseeProModuleModule.onAppCreate(this);
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("EseeProModule", "com.dalvafen.EseeProModule", "1958cc6f-e11b-45ea-b866-45c6f26516e4", "1.0.0", "EseeProModule", "Your Name", "Specify your license", "Copyright (c) 2015 by Your Company"));
		EseeRadarModule.onAppCreate(this);
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("EseeRadar", "com.dalvafen.EseeRadar", "da5efded-a6ba-42cb-92d4-353d34f83d71", "1.0.0", "EseeRadar", "Your Name", "Specify your license", "Copyright (c) 2015 by Your Company"));

	}
	
	/**
	 * Empty, so no check is made on the custom modules.
	 */
	public void verifyCustomModules(TiRootActivity rootActivity)
	{
	}
}
