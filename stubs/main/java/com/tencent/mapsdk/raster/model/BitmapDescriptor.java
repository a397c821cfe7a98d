/*
 * Stand-in for Tencent's map SDK (a renderer): a marker icon, by drawable resource id.
 */
package com.tencent.mapsdk.raster.model;

public class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
