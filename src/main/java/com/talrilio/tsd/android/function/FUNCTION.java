/*
 * Provides two UI helpers. One replaces every overlay on a MapView with a single marker at a given
 * point. The other shows a warning dialog with one OK button.
 */
package com.talrilio.tsd.android.function;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.talrilio.tsd.android.R;

import java.util.List;

public class FUNCTION {
	//绘制地图气泡
	public static void paintLocationPoint(MapView mapView,Drawable logo,GeoPoint gp) {
		List<Overlay> mapOverlays = mapView.getOverlays();
		HelloItemizedOverlay itemizedOverlay = new HelloItemizedOverlay(logo);

		OverlayItem overlayitem = new OverlayItem(gp, "", "");
		itemizedOverlay.addOverlay(overlayitem);

		// Clearing first leaves the new marker as the map's only overlay.
		mapOverlays.clear();
		mapOverlays.add(itemizedOverlay);
	}
	//弹出警告信息
	public static void AlertWindow(final Activity act,String str){
		new AlertDialog.Builder(act)
		.setTitle("Tips")
		.setMessage(str)
		.setIcon(R.drawable.warningicon)
		.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						// OK only sets the activity's result to RESULT_OK; it does not finish the
						// activity.
						act.setResult(Activity.RESULT_OK);
					}
				})
		.show();
	}
}
