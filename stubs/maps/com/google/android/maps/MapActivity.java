/*
 * Stand-in for Google's maps add-on (com.google.android.maps), which no registry serves.
 * It keeps what the app sets and draws no map.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
