/*
 * Stand-in for Tencent's location SDK (a device service): receives the fixes.
 */
package com.tencent.map.geolocation;

public interface TencentLocationListener {
	void onLocationChanged(TencentLocation location, int error, String reason);

	void onStatusUpdate(String name, int status, String desc);
}
