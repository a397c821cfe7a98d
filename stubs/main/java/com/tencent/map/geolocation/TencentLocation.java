/*
 * Stand-in for Tencent's location SDK (a device service): one location fix.
 */
package com.tencent.map.geolocation;

public interface TencentLocation {
	int ERROR_OK = 0;
	int ERROR_UNKNOWN = 404;

	double getLatitude();

	double getLongitude();

	String getAddress();
}
