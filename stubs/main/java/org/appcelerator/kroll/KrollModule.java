/*
 * Stand-in for Titanium's KrollModule (base of a native module, not served). Events go to the
 * listeners registered with addEventListener (JavaScript's, in the real host, which runs the V8
 * engine; here a Java caller's), called on the thread that fires them. Each instance registers with
 * the application, which hands it activity results and the root activity's destruction.
 */
package org.appcelerator.kroll;

import android.app.Activity;
import android.content.Intent;

import org.appcelerator.titanium.TiApplication;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class KrollModule {
	private static final Map<String, KrollModuleInfo> customModuleInfos = new LinkedHashMap<String, KrollModuleInfo>();
	private final Map<String, List<KrollEventCallback>> listeners = new LinkedHashMap<String, List<KrollEventCallback>>();

	public KrollModule() {
		TiApplication.getInstance().registerModuleInstance(this);
	}

	public synchronized void addEventListener(String event, KrollEventCallback callback) {
		if (!listeners.containsKey(event)) listeners.put(event, new ArrayList<KrollEventCallback>());
		listeners.get(event).add(callback);
	}

	public synchronized boolean hasListeners(String event) {
		return listeners.containsKey(event);
	}

	/**
	 * Listeners run at once on the caller's thread here; Titanium hands the event to its
	 * JavaScript thread.
	 */
	public boolean fireEvent(String event, Object data) {
		List<KrollEventCallback> callbacks;
		synchronized (this) {
			if (!listeners.containsKey(event)) return false;
			callbacks = new ArrayList<KrollEventCallback>(listeners.get(event));
		}
		for (KrollEventCallback callback : callbacks) callback.call(data);
		return true;
	}

	/** An activity result, as the root activity receives it. */
	public void onResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	public void onDestroy(Activity activity) {
	}

	public static void addCustomModuleInfo(KrollModuleInfo info) {
		synchronized (customModuleInfos) {
			customModuleInfos.put(info.getId(), info);
		}
	}

	public static List<KrollModuleInfo> getCustomModuleInfoList() {
		synchronized (customModuleInfos) {
			return new ArrayList<KrollModuleInfo>(customModuleInfos.values());
		}
	}
}
