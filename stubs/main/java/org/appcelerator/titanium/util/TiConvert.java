/*
 * Stand-in for Titanium's TiConvert (not served): converts values passed from JavaScript.
 */
package org.appcelerator.titanium.util;

public class TiConvert {
	public static String toString(Object value) {
		return value == null ? null : value.toString();
	}
}
