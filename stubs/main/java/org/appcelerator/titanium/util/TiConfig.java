/*
 * Stand-in for Titanium's org.appcelerator.titanium.util.TiConfig (not served): whether debug logging is on.
 */
package org.appcelerator.titanium.util;

public class TiConfig {
	public static final boolean LOGD = true;
}
