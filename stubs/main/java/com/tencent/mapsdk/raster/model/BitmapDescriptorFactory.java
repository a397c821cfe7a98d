/*
 * Stand-in for Tencent's map SDK (a renderer): makes marker icons.
 */
package com.tencent.mapsdk.raster.model;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
