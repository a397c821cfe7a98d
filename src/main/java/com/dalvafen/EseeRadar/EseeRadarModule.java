/*
 * Registers the EseeRadar Titanium module, whose only Java behaviour is a debug log written when
 * the application is created.
 */
package com.dalvafen.EseeRadar;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.titanium.TiApplication;

@Kroll.module(name = "EseeRadar", id = "com.dalvafen.EseeRadar")
public class EseeRadarModule extends KrollModule {

	private static final String LCAT = "EseeRadarModule";

	/**
	 * Static hook the Kroll annotation marks for application creation.
	 */
	@Kroll.onAppCreate
	public static void onAppCreate(TiApplication app) {
		Log.d(LCAT, "inside onAppCreate");
	}
}
