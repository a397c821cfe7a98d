/*
 * Kroll external module entry point: bootstrap hands the module's setup to the native
 * nativeBootstrap.
 */
package com.dalvafen.EseeRadar;

import org.appcelerator.kroll.KrollExternalModule;

public class EseeRadarBootstrap implements KrollExternalModule {

	@Override
	public void bootstrap() {
		this.nativeBootstrap();
	}

	private native void nativeBootstrap();

}
