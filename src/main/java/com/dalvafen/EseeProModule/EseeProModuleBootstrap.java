/*
 * Forwards the Titanium bootstrap call for this external module straight to a native method.
 */
package com.dalvafen.EseeProModule;

import org.appcelerator.kroll.KrollExternalModule;

public class EseeProModuleBootstrap implements KrollExternalModule {

	@Override
	public void bootstrap() {
		this.nativeBootstrap();
	}
	
	private native void nativeBootstrap();

}
