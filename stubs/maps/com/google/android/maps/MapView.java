/*
 * Stand-in for Google's maps add-on (com.google.android.maps), which no registry serves.
 * It keeps what the app sets and draws no map.
 */
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	private final MapController controller = new MapController();
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private boolean traffic;
	private boolean satellite;
	private boolean streetView;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void setTraffic(boolean on) {
		traffic = on;
	}

	public void setSatellite(boolean on) {
		satellite = on;
	}

	public void setStreetView(boolean on) {
		streetView = on;
	}

	public void setBuiltInZoomControls(boolean on) {
	}
}
