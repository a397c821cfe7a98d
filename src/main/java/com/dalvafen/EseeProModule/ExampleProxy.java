package com.dalvafen.EseeProModule;

import android.app.Activity;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.titanium.proxy.TiViewProxy;
import org.appcelerator.titanium.util.Log;
import org.appcelerator.titanium.util.TiConfig;
import org.appcelerator.titanium.util.TiConvert;
import org.appcelerator.titanium.view.TiCompositeLayout;
import org.appcelerator.titanium.view.TiUIView;

// This is your pure TiViewProxy class, which extends TiViewProxy (which extends TiProxy).
// Currently, this is no different than if your class extends TiProxy, but architecturally
// this allows us to put code commonly needed for custom views across all view proxies.
@Kroll.proxy()
public class ExampleProxy extends TiViewProxy {
	// Standard Debugging variables
	private static final String LCAT = "ExampleProxy";
	private static final boolean DBG = TiConfig.LOGD;

	/**
	 * Create the view associated with this proxy
	 */
	@Override
	public TiUIView createView(Activity activity) {
		// The view fills its parent in both directions unless the layout parameters are changed
		// later.
		TiUIView view = new ExampleView(this);
		// must have view.getLayoutParams initialized, because it is needed when arranging 
		view.getLayoutParams().autoFillsHeight = true;
		view.getLayoutParams().autoFillsWidth = true;
		return view;
	}

	/** 
	 * When properties are set by specifying them as parameters in the Alloy <Proxy> tag
	 * this method is invoked.
	 */
	@Override
	public void handleCreationDict(KrollDict options) {
		// The super call must run first so the standard properties are applied before the message
		// is checked.
		super.handleCreationDict(options);

		if (options.containsKey("message")) {
			Log.d(LCAT, "example created with message: " + options.get("message"));
		}
	}
	
	// Methods
	@Kroll.method
	public void printMessage(String message) {
		Log.d(LCAT, "printing message: " + message);
	}

	// Module specific properties
	@Kroll.getProperty @Kroll.method
	public String getMessage() {
		return "Hello World from my module";
	}

	@Kroll.setProperty @Kroll.method
	public void setMessage(String message) {
		Log.d(LCAT, "Tried setting module message to: " + message);
	}

	// TiUIView
	@SuppressWarnings("unused")
	private class ExampleView extends TiUIView {

		public ExampleView(TiViewProxy proxy) {
			super(proxy);

			TiCompositeLayout.LayoutArrangement arrangement = TiCompositeLayout.LayoutArrangement.DEFAULT;

			// Layout values other than "horizontal" or "vertical" fall back to the default
			// arrangement.
			if (proxy.hasProperty("layout")) {
				String layoutProperty = TiConvert.toString(proxy.getProperty("layout"));

				if (layoutProperty.equals("horizontal")) {
					arrangement = TiCompositeLayout.LayoutArrangement.HORIZONTAL;
				} else if (layoutProperty.equals("vertical")) {
					arrangement = TiCompositeLayout.LayoutArrangement.VERTICAL;
				}
			}

			// The composite layout becomes the native view, so child proxies are laid out using
			// the arrangement chosen above.
			TiCompositeLayout view = new TiCompositeLayout(proxy.getActivity(), arrangement);

			setNativeView(view);
		}
		
		@Override
		public void processProperties(KrollDict d) {
			super.processProperties(d);
		}
	}
}
