/*
 * Checks that the layout creation property of ExampleProxy chooses how its native
 * TiCompositeLayout arranges children. secondChildAt builds a proxy with one layout value and adds
 * two fixed 10x20 children. It then measures and lays out the view in an exact 100x100 box and
 * reports the second child's left and top as "x,y".
 */
package com.dalvafen.EseeProModule;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.titanium.view.TiCompositeLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExampleProxyTest {

	/** Where the second of two 10x20 children lands in the view of a proxy created with this layout. */
	private static String secondChildAt(String layout) {
		Robolectric.buildActivity(com.talrebex.cda3.Activity.class).setup();
		ExampleProxy proxy = new ExampleProxy();
		KrollDict options = new KrollDict();
		options.put("layout", layout);
		proxy.handleCreationDict(options);
		ViewGroup view = (ViewGroup) proxy.getOrCreateView().getNativeView();
		for (int i = 0; i < 2; i++) {
			TiCompositeLayout.LayoutParams p = new TiCompositeLayout.LayoutParams();
			p.width = 10;
			p.height = 20;
			view.addView(new View(view.getContext()), p);
		}
		// EXACTLY fixes the view at 100x100 whatever its own size rules say, so child positions
		// depend only on the layout.
		int spec = MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY);
		view.measure(spec, spec);
		view.layout(0, 0, 100, 100);
		View second = view.getChildAt(1);
		return second.getLeft() + "," + second.getTop();
	}

	@Test
	public void layoutPropertyArrangesTheChildren() {
		// Horizontal puts the second child right of the first at x 10, vertical puts it below at y
		// 20, and grid leaves it at the origin.
		assertEquals("10,0", secondChildAt("horizontal"));
		assertEquals("0,20", secondChildAt("vertical"));
		assertEquals("0,0", secondChildAt("grid"));
	}
}
