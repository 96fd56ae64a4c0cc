package com.talrilio.tsd.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ContextMenuTest extends AppTestBase {

	static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	static void setProviders(boolean gps, boolean network) {
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
		shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, network);
	}

	static void clickEntry(ContextMenu menu, int position) {
		shadowOf(menu.getListView()).performItemClick(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void positioningModeAndTimeoutAreStoredAndUsedByCheckIn() throws Exception {
		ContextMenu menu = openMainMenu(SAVED_LOGIN).get();
		shadowOf(menu).clickMenuItem(Menu.FIRST);
		choose(3);
		shadowOf(menu).clickMenuItem(Menu.FIRST + 1);
		choose(0);
		String ini = readConfigIni();
		assertTrue(ini, ini.contains("gpsconfig=3") && ini.contains("gpstimeout=0"));

		setProviders(true, false);
		clickEntry(menu, 1);
		assertEquals("Please open the Network position!", ShadowToast.getTextOfLatestToast());
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(menu).getNextStartedActivity().getAction());

		setProviders(false, true);
		clickEntry(menu, 1);
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Network Positioning...60", String.valueOf(shadowOf(progress).getMessage()));
		progress.cancel();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
