/*
 * Stand-in for Titanium's org.appcelerator.kroll.common.TiConfig (not served): whether debug logging is on.
 */
package org.appcelerator.kroll.common;

public class TiConfig {
	public static final boolean LOGD = true;
}
