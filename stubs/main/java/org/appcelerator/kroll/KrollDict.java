/*
 * Stand-in for Titanium's KrollDict (not served): a dictionary of properties, as JavaScript passes them.
 */
package org.appcelerator.kroll;

import java.util.HashMap;
import java.util.Map;

public class KrollDict extends HashMap<String, Object> {
	public KrollDict() {
	}

	public KrollDict(Map<? extends String, ?> map) {
		super(map);
	}
}
