/*
 * Drives the main menu reached by auto-login from a saved login in config.txt, and checks each
 * entry: check-in with its positioning modes, timeouts and fallbacks, the map of the current
 * location, the work log, the attendance query and exit. Tests that need the web service start the
 * local one from AppTestBase, and the failure tests run without it so that calls can't connect.
 * Positions are fed through the shadow LocationManager, and the main looper is idled after each
 * click so that posted work and dialogs are in place before the assertions.
 */
package com.talrilio.tsd.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.talrilio.tsd.android.function.CryptDES;
import com.talrilio.tsd.android.function.HelloItemizedOverlay;
import com.talrilio.tsd.android.function.WriteAndReadPrivateFile;
import com.talrilio.tsd.android.transport.WebServiceCaller;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ContextMenuTest extends AppTestBase {

	static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Sets both providers at once, so every step states exactly which of GPS and network the
	 * check-in will find enabled.
	 */
	static void setProviders(boolean gps, boolean network) {
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
		shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, network);
	}

	/**
	 * Positions count the menu rows from the greeting at 0: 1 Check In, 2 My Location, 3 Work Log,
	 * 4 Attendance Query, 5 Exit.
	 */
	static void clickEntry(ContextMenu menu, int position) {
		shadowOf(menu.getListView()).performItemClick(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void positioningModeAndTimeoutAreStoredAndUsedByCheckIn() throws Exception {
		ContextMenu menu = openMainMenu(SAVED_LOGIN).get();
		// Menu.FIRST opens the positioning-mode choice and Menu.FIRST + 1 opens the timeout
		// choice; item 3 and item 0 are stored as gpsconfig=3 and gpstimeout=0 in config.ini.
		shadowOf(menu).clickMenuItem(Menu.FIRST);
		choose(3);
		shadowOf(menu).clickMenuItem(Menu.FIRST + 1);
		choose(0);
		String ini = readConfigIni();
		assertTrue(ini, ini.contains("gpsconfig=3") && ini.contains("gpstimeout=0"));

		// With mode 3 and only GPS enabled, check-in refuses with a toast and opens the location
		// settings screen.
		setProviders(true, false);
		clickEntry(menu, 1);
		assertEquals("Please open the Network position!", ShadowToast.getTextOfLatestToast());
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(menu).getNextStartedActivity().getAction());

		// With network enabled, the progress message names network positioning and shows 60 under
		// timeout choice 0.
		setProviders(false, true);
		clickEntry(menu, 1);
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Network Positioning...60", String.valueOf(shadowOf(progress).getMessage()));
		// The dialog is cancelled and the looper idled so that its cancel handling runs within
		// this test.
		progress.cancel();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Stamps the fix with the current time and hands it to each listener registered for that
	 * provider; idling then runs what the app posts in response.
	 */
	static void simulateLocation(String provider, double latitude, double longitude) {
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		shadowOf(locationManager()).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Calls the service directly, the way the app does: crypt carries the encrypted part before
	 * the first ';' and kaoqxx the whole request, so for "u;31.2304,121.4737" crypt is the
	 * encryption of "u".
	 */
	static String call(String method, String request) {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("crypt", CryptDES.encrypt_comm(request.split(";")[0]));
		params.put("kaoqxx", request);
		return WebServiceCaller.doCallWebService("", method, params);
	}

	@Test
	public void mainMenuGreetsUserAndStartsService() throws Exception {
		ContextMenu menu = openMainMenu(SAVED_LOGIN).get();
		ListAdapter entries = menu.getListAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < entries.getCount(); i++) {
			names.add(((Map<?, ?>) entries.getItem(i)).get("MenuName").toString());
		}
		// The greeting row carries the user's real name and today's date as weekday and M/d/yyyy
		// in US form.
		String today = new SimpleDateFormat("EEE M/d/yyyy", Locale.US).format(new Date());
		assertEquals(Arrays.asList("Hello,Zhang San! <" + today + ">", "Check In", "My Location", "Work Log",
				"Attendance Query", "Exit"), names);
		assertEquals(R.drawable.arr1, ((Map<?, ?>) entries.getItem(0)).get("img"));

		// Opening the menu also starts MainService with the user's id and real name as extras.
		Intent service = shadowOf(menu).getNextStartedService();
		assertEquals(MainService.class.getName(), service.getComponent().getClassName());
		assertEquals("zhangsan", service.getStringExtra("uid"));
		assertEquals("Zhang San", service.getStringExtra("name"));
	}

	/**
	 * The service and both providers are ready before the menu opens, and clicking Check In leaves
	 * a location request pending for the test to answer.
	 */
	void startCheckIn(String savedLogin) throws Exception {
		startStub();
		setProviders(true, true);
		clickEntry(openMainMenu(savedLogin).get(), 1);
	}

	/**
	 * Asks the service for today's records, with LocalDate printing as yyyy-MM-dd, and looks for
	 * one whose amaddress is the given place.
	 */
	static boolean checkedInToday(String place) {
		return call("getKaoq", "zhangsan;" + LocalDate.now()).contains("<amaddress>" + place + "</amaddress>");
	}

	@Test
	public void checkInSendsPosition() throws Exception {
		startCheckIn(SAVED_LOGIN);
		simulateLocation(LocationManager.GPS_PROVIDER, 31.2304, 121.4737);

		assertEquals("Work Attendance has been checked on successfully!", awaitAlert());
		assertTrue(checkedInToday("31.2304,121.4737"));
	}

	@Test
	public void checkInRefusedShowsServiceText() throws Exception {
		// A saved login for a user the service doesn't know; the refusal text from the reply is
		// shown as it stands.
		startCheckIn("succ;ghost;Ghost;00;1;1.0.0");
		simulateLocation(LocationManager.GPS_PROVIDER, 31.2304, 121.4737);

		assertEquals("User ghost does not exist", awaitAlert());
	}

	@Test
	public void checkInWithoutFixTriesOtherProviderThenIp() throws Exception {
		startCheckIn(SAVED_LOGIN);

		assertEquals("Work Attendance has been checked on successfully!", awaitAlert());
		assertTrue(checkedInToday("127.0.0.1"));
		// A later fix checks in no second time
		assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void checkInTimesOutWhenServiceAnswersTooSlowly() throws Exception {
		// The slow service trickles bytes, so the socket read timeout never fires while the
		// check-in waits.
		startSlowService();
		setProviders(true, true);
		ContextMenu menu = openMainMenu(SAVED_LOGIN).get();
		clickEntry(menu, 1);
		simulateLocation(LocationManager.GPS_PROVIDER, 31.2304, 121.4737);

		assertEquals("WebService Connection Failure!\nPlease try again!", awaitAlert());
		// Ends the held call and joins the app's caller thread so it can't outlive the test.
		stopSlowService(menu);
	}

	@Test
	public void leavingDuringCheckInStopsPositioning() throws Exception {
		setProviders(true, true);
		ActivityController<ContextMenu> controller = openMainMenu(SAVED_LOGIN);
		clickEntry(controller.get(), 1);
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		// Destroying the menu during GPS positioning must remove every location listener; after a
		// 1.5 second wait the message still reads 20, so the countdown did not move on.
		controller.pause().stop().destroy();
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
		assertEquals("GPS positioning...20", String.valueOf(shadowOf(progress).getMessage()));
	}

	/**
	 * The dialog record is reset first so that awaitDialog waits for the work-log dialog, not an
	 * earlier one.
	 */
	static AlertDialog openWorkLog(ContextMenu menu) throws Exception {
		ShadowAlertDialog.reset();
		clickEntry(menu, 3);
		return awaitDialog();
	}

	static void submit(AlertDialog log, String text) {
		// Reset so that any dialog shown by the submit can be told apart from none at all.
		ShadowAlertDialog.reset();
		((EditText) log.findViewById(R.id.logedit)).setText(text);
		log.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void workLogIsLoadedAndSubmitted() throws Exception {
		startStub();
		ContextMenu menu = openMainMenu(SAVED_LOGIN).get();
		submit(openWorkLog(menu), "Visited the client");
		assertEquals("Update Logs Successfully!", awaitAlert());

		// Reopening loads the text that the submit saved through the service.
		EditText text = (EditText) openWorkLog(menu).findViewById(R.id.logedit);
		assertEquals("Visited the client", text.getText().toString());
	}

	@Test
	public void workLogEmptyTextSendsNothingAndFailuresAlert() throws Exception {
		startStub();
		ContextMenu menu = openMainMenu(SAVED_LOGIN).get();
		AlertDialog log = openWorkLog(menu);
		submit(log, "");
		// An empty text shows no dialog at all, not even a progress dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		log = openWorkLog(menu);
		// The service is stopped after the log was loaded, so only the submit fails.
		stopStub();
		submit(log, "Visited the client");
		assertEquals("The connection to the server failed!", awaitAlert());
		// Opening the log again without the service shows this message instead of the log.
		assertEquals("The progress can not be hidden!", shadowOf(openWorkLog(menu)).getMessage().toString());
	}

	@Test
	public void attendanceQueryListsCheckInsOfTheDay() throws Exception {
		startStub();
		ContextMenu menu = openMainMenu(SAVED_LOGIN).get();
		// Two check-ins are posted directly, and the second one has an empty place.
		assertEquals("succ", call("setKaoq", "zhangsan;31.2304,121.4737"));
		// The last check-in has no place
		assertEquals("succ", call("setKaoq", "zhangsan;"));
		clickEntry(menu, 4);
		QueryWork query = follow(menu, QueryWork.class).get();
		LocalDate today = LocalDate.now();
		((DatePicker) query.findViewById(R.id.datepicker)).updateDate(today.getYear(), today.getMonthValue() - 1,
				today.getDayOfMonth());
		query.findViewById(R.id.buttonquery).performClick();
		ListView list = (ListView) query.findViewById(R.id.listView1);
		// The list has no adapter until the reply is handled, so the test polls for one.
		waitFor(() -> list.getAdapter() != null);

		Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(0);
		assertEquals("Zhang San", row.get("NameList"));
		// Each row shows the time of day, then " @ " and the place; the check-in without a place
		// leaves nothing after it.
		assertTrue(row.get("LocationInfo").toString().matches("\\d\\d:\\d\\d:\\d\\d @ 31.2304,121.4737"));
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(((Map<?, ?>) list.getAdapter().getItem(1)).get("LocationInfo").toString().matches("\\d\\d:\\d\\d:\\d\\d @ "));
	}

	@Test
	public void attendanceQueryFailureAlerts() throws Exception {
		// No service is started, so the query can't connect.
		ContextMenu menu = openMainMenu(SAVED_LOGIN).get();
		clickEntry(menu, 4);
		QueryWork query = follow(menu, QueryWork.class).get();
		query.findViewById(R.id.buttonquery).performClick();

		assertEquals("The connection to the server failed!\nPlease try again!", awaitAlert());
	}

	@Test
	public void exitKeepsOnlyUserNameAndStopsService() throws Exception {
		ActivityController<ContextMenu> controller = openMainMenu(SAVED_LOGIN);
		ContextMenu menu = controller.get();
		clickEntry(menu, 5);
		assertTrue(menu.isFinishing());
		// Driving the finished menu through destroy lets its teardown run before the checks.
		controller.pause().stop().destroy();

		// config.txt is cut down to the user name, so the next start fills the name field but
		// doesn't log in.
		assertEquals("zhangsan", WriteAndReadPrivateFile.readFile(menu, "config.txt"));
		assertEquals(MainService.class.getName(), shadowOf(menu).getNextStoppedService().getComponent().getClassName());
		MainSub next = startMainSub().get();
		assertEquals("zhangsan", ((EditText) next.findViewById(R.id.UserName)).getText().toString());
	}

	@Test
	public void myLocationShowsMapCentredOnPosition() throws Exception {
		setProviders(true, true);
		ContextMenu menu = openMainMenu(SAVED_LOGIN).get();
		clickEntry(menu, 2);
		simulateLocation(LocationManager.GPS_PROVIDER, 31.2304, 121.4737);
		MyLocationView location = follow(menu, MyLocationView.class).get();

		MapView map = (MapView) location.findViewById(R.id.map);
		// The map controller keeps the centre it was given; its latitudeE6 and longitudeE6 fields
		// hold the fix multiplied by 1E6 and truncated to int, as in the assertions.
		GeoPoint centre = ReflectionHelpers.getField(map.getController(), "center");
		assertEquals((int) (31.2304 * 1E6), (int) ReflectionHelpers.getField(centre, "latitudeE6"));
		assertEquals((int) (121.4737 * 1E6), (int) ReflectionHelpers.getField(centre, "longitudeE6"));
		// One overlay holding a single marker for the position.
		assertEquals(1, map.getOverlays().size());
		assertEquals(1, ((HelloItemizedOverlay) map.getOverlays().get(0)).size());

		// Item 1 of the map's menu turns satellite view on, and back starts the main menu again.
		shadowOf(location).clickMenuItem(Menu.FIRST);
		choose(1);
		assertTrue(ReflectionHelpers.getField(map, "satellite"));
		location.onBackPressed();
		follow(location, ContextMenu.class);
	}
}
