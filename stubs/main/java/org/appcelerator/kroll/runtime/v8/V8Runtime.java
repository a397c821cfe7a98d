/*
 * Stand-in for Titanium's V8Runtime (the V8 JavaScript engine of the host, not served). It keeps the
 * external modules registered before it starts and, on start, bootstraps each as the host does; it
 * runs no JavaScript.
 */
package org.appcelerator.kroll.runtime.v8;

import org.appcelerator.kroll.KrollExternalModule;
import org.appcelerator.kroll.KrollRuntime;

import java.util.LinkedHashMap;
import java.util.Map;

public class V8Runtime extends KrollRuntime {
	private final Map<String, Class<? extends KrollExternalModule>> externalModules = new LinkedHashMap<String, Class<? extends KrollExternalModule>>();
	private final Map<String, KrollExternalModule> loadedModules = new LinkedHashMap<String, KrollExternalModule>();

	public void addExternalModule(String libName, Class<? extends KrollExternalModule> moduleClass) {
		externalModules.put(libName, moduleClass);
	}

	@Override
	protected void initRuntime() {
		for (Map.Entry<String, Class<? extends KrollExternalModule>> e : externalModules.entrySet()) {
			try {
				KrollExternalModule module = e.getValue().newInstance();
				module.bootstrap();
				loadedModules.put(e.getKey(), module);
			} catch (ReflectiveOperationException ex) {
				throw new RuntimeException("cannot load external module " + e.getKey(), ex);
			}
		}
	}

	/** The external modules bootstrapped, by library name. */
	public Map<String, KrollExternalModule> getLoadedModules() {
		return loadedModules;
	}
}
