/*
 * Stand-in for Titanium's KrollEventCallback (not served): a listener of a module's events.
 */
package org.appcelerator.kroll;

public interface KrollEventCallback {
	void call(Object data);
}
