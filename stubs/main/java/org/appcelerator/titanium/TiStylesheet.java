/*
 * Stand-in for Titanium's TiStylesheet (the host's compiled styles, not served). This app has no
 * styles of its own, so it holds none.
 */
package org.appcelerator.titanium;

public class TiStylesheet {
}
