/*
 * Stand-in for Google's maps add-on (com.google.android.maps), which no registry serves.
 * It keeps what the app sets and draws no map.
 */
package com.google.android.maps;

public class MapController {
	private GeoPoint center;
	private int zoom;

	public void setCenter(GeoPoint point) {
		center = point;
	}

	public int setZoom(int zoomLevel) {
		zoom = zoomLevel;
		return zoom;
	}
}
