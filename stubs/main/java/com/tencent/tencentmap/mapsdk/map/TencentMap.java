/*
 * Stand-in for Tencent's map SDK (a renderer): the map of a MapView keeps its markers, its
 * centre and whether it shows satellite pictures; it draws nothing.
 */
package com.tencent.tencentmap.mapsdk.map;

import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class TencentMap {
	private final List<Marker> markers = new ArrayList<Marker>();
	private LatLng center = new LatLng(0, 0);
	private boolean satellite;

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public List<Marker> getMarkers() {
		return markers;
	}

	public void setCenter(LatLng center) {
		this.center = center;
	}

	public LatLng getMapCenter() {
		return center;
	}

	public void setSatelliteEnabled(boolean enabled) {
		satellite = enabled;
	}

	public boolean isSatelliteEnabled() {
		return satellite;
	}
}
