/*
 * Stand-in for Titanium's KrollExternalModule (not served): a native module library the runtime
 * bootstraps.
 */
package org.appcelerator.kroll;

public interface KrollExternalModule {
	void bootstrap();
}
