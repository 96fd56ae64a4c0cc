/*
 * Stand-in for Google's maps add-on (com.google.android.maps), which no registry serves.
 * It keeps what the app sets and draws no map.
 */
package com.google.android.maps;

public class GeoPoint {
	private final int latitudeE6;
	private final int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}
}
