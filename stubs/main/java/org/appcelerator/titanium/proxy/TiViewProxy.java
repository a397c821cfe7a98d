/*
 * Stand-in for Titanium's TiViewProxy (not served): the properties of a view as JavaScript creates
 * it, the activity it belongs to, and its native view, made on first use.
 */
package org.appcelerator.titanium.proxy;

import android.app.Activity;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.titanium.TiApplication;
import org.appcelerator.titanium.view.TiUIView;

public abstract class TiViewProxy {
	private final KrollDict properties = new KrollDict();
	private final Activity activity = TiApplication.getAppRootOrCurrentActivity();
	private TiUIView view;

	public boolean hasProperty(String name) {
		return properties.containsKey(name);
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}

	public void setProperty(String name, Object value) {
		properties.put(name, value);
	}

	public Activity getActivity() {
		return activity;
	}

	/** The properties the view is created with. */
	public void handleCreationDict(KrollDict options) {
		properties.putAll(options);
	}

	public abstract TiUIView createView(Activity activity);

	public TiUIView getOrCreateView() {
		if (view == null) {
			view = createView(getActivity());
			view.processProperties(properties);
		}
		return view;
	}
}
