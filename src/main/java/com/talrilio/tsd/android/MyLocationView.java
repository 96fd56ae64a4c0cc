/*
 * Shows a map centered at the coordinates passed as string extras "Latitude" and "Longitude", at
 * zoom 16, with a marker drawn by FUNCTION.paintLocationPoint. The options menu offers a map-mode
 * dialog that switches satellite, traffic or street view, a command list that only logs the chosen
 * entry, and exit. Back goes to ContextMenu, and onRestart re-reads the extras and redraws the
 * marker when they differ from the last drawn point.
 */
package com.talrilio.tsd.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.talrilio.tsd.android.function.FUNCTION;

public class MyLocationView extends MapActivity {

	private final String TAG = "MapPrac";
	private MapController mc;
	private MapView mapView = null;

	private final int menuMode = Menu.FIRST;
	private final int menuExit = Menu.FIRST + 1;
	private final int menuCommandList = Menu.FIRST + 2;
	private int chooseItem = 0;
	/**
	 * Last drawn coordinates, compared in onRestart to decide whether to redraw.
	 */
	double latitude;
	double longitude;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		Intent queryIntent = getIntent();
		// Both extras are required: Double.parseDouble throws on a null or non-numeric string, so
		// the activity fails to start.
		latitude = Double.parseDouble(queryIntent.getStringExtra("Latitude"));
		longitude = Double.parseDouble(queryIntent.getStringExtra("Longitude"));
		
		setContentView(R.layout.mylocation1);

		mapView = (MapView) findViewById(R.id.map);
		mc = mapView.getController();
		
		mapView.setTraffic(true);
		mapView.setSatellite(false);
		mapView.setStreetView(true);

		// GeoPoint takes integer microdegrees: 31.2304 becomes 31230400, and the cast truncates
		// toward zero.
		GeoPoint gp = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
		mc.setZoom(16);
		mc.setCenter(gp);

		mapView.setBuiltInZoomControls(true);
		
		// ----------在地图中所制定的经纬度位置上画一个图标----------
		Drawable pointIcon = this.getResources().getDrawable(R.drawable.pointicon1);

		FUNCTION.paintLocationPoint(mapView, pointIcon, gp);
		

		
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		Log.i(TAG, "enter onKeyDown");

		return super.onKeyDown(keyCode, event);

	}

	public boolean onCreateOptionsMenu(Menu menu) {

		menu.add(Menu.NONE, menuMode, 0, "Map Mode");
		menu.add(Menu.NONE, menuCommandList, 1, "Command List");
		menu.add(Menu.NONE, menuExit, 2, "Exit");

		return super.onCreateOptionsMenu(menu);

	}

	/**
	 * Unlisted items fall to the empty default and then to super.
	 */
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		switch (item.getItemId()) {

		case menuExit:

			finish();
			break;

		case menuCommandList:

			Dialog listDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.select_dialog)
					.setItems(R.array.select_dialog_items,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									String[] items = getResources()
											.getStringArray(
													R.array.select_dialog_items);
									Log.i(TAG, "you choose is: " + items[which]);
								}
							}).create();
			listDialog.show();
			break;
		case menuMode:

			Dialog dMode = new AlertDialog.Builder(MyLocationView.this)
					// 设置Title的内容
					.setTitle(R.string.alert_dialog_single_choice)
					// 设置一个单选的列表项
					.setSingleChoiceItems(R.array.select_dialog_items2,
							chooseItem,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Log.i(TAG, "choose button is "
											+ whichButton);
									chooseItem = whichButton;
								}
							})
					// 设置一个PositiveButton
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Log.i(TAG, "item = " + chooseItem);
									// Option 0 shows the street map and 1 the satellite view;
									// options 2 and 3 only turn traffic or street view on, and no
									// option turns them off again.
									switch (chooseItem) {

									case 0:
										mapView.setSatellite(false);
										break;
									case 1:
										mapView.setSatellite(true);
										break;
									case 2:
										mapView.setTraffic(true);
										break;
									case 3:
										mapView.setStreetView(true);
										break;
									default:
										break;
									}
								}
							})
					// 设置一个NegativeButton
					.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			dMode.show();

			break;

		default:

		}
		return super.onMenuItemSelected(featureId, item);
	}

	/* 实现isRouteDisplayed方法 */
	protected boolean isRouteDisplayed() {

		return false;

	}

	@Override
	public void onBackPressed() {
        // Back explicitly reopens ContextMenu and finishes this map.
        Intent intent = new Intent(getApplicationContext(), ContextMenu.class);
        startActivity(intent);
        finish();

		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		// Reads the same getIntent() used by onCreate; the marker is redrawn only when a
		// coordinate changed, and the map center is not moved.
		Intent queryIntent = getIntent();

		double latitude1 = Double.parseDouble(queryIntent.getStringExtra("Latitude"));
		double longitude1 = Double.parseDouble(queryIntent.getStringExtra("Longitude"));
		
		GeoPoint gp = new GeoPoint((int) (latitude1 * 1E6), (int) (longitude1 * 1E6));

		// Exact double comparison, so any difference in the parsed extras triggers a redraw.
		if(latitude1 != latitude ||
				longitude1!= longitude){
			latitude = latitude1;
			longitude = longitude1;
			// ----------在地图中所制定的经纬度位置上画一个图标----------
			Drawable pointIcon = this.getResources().getDrawable(R.drawable.pointicon1);
			FUNCTION.paintLocationPoint(mapView, pointIcon, gp);
		}		

		super.onRestart();
	}

}
