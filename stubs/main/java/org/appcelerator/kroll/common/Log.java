/*
 * Stand-in for Titanium's org.appcelerator.kroll.common.Log (not served): hands on to android.util.Log.
 */
package org.appcelerator.kroll.common;

public class Log {
	public static int d(String tag, String msg) {
		return android.util.Log.d(tag, msg);
	}
}
