package com.nordatra.eseeplugin.utils;

import android.content.Context;

/**
 * Looks up resource ids by name, so that the plug-in's code needs no generated R class.
 */
public class MResource {

	/**
	 * Returns the id of resource {@code name} of {@code type} (layout, id, drawable, string, menu,
	 * style) in the application's package, or 0 when there is none.
	 */
	public static int getIdByName(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
