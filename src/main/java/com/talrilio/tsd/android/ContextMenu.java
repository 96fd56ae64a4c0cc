/*
 * Presents the signed-in user's main menu as a six-row list, loads the positioning mode and
 * timeout from an ini file, and starts MainService. The check-in and show-location rows ask
 * openGPSSettings for a provider and then getLocation for updates. A one-second Timer posts
 * countdown messages to mHandler, which can switch to the other provider once, fall back to an
 * IP-based check, or report the result. A location fix or an IP fallback triggers a setKaoq web
 * call on a worker thread, which reports back through the same handler. The timer, worker threads,
 * location callbacks and handler all share iposition, checkin, secondcount, currentProvider and
 * xmlStr, so those fields carry the phase of each run.
 */
package com.talrilio.tsd.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.talrilio.tsd.android.function.CryptDES;
import com.talrilio.tsd.android.function.FUNCTION;
import com.talrilio.tsd.android.function.ReadAndWriteINI;
import com.talrilio.tsd.android.function.WriteAndReadPrivateFile;
import com.talrilio.tsd.android.meta.Constant;
import com.talrilio.tsd.android.transport.WebServiceCaller;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ContextMenu extends ListActivity implements LocationListener {
	// Debugging
	/** Store component name. */
	static final String tag = "Main";

	/** Current worker thread. */
	private Thread Thd_Server;
	/**
	 * Listener for the work-log dialog; showWorkLogDialog replaces it each time the dialog opens.
	 */
	private LogDialogListener dl;
	/**
	 * Stays null until the first positioning run or work-log load; the handler dereferences it in
	 * STOP, NEXT, WORKLOG and SetWORKLOG, so it must exist before any of those messages arrive.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Each positioning run creates a new timer that ticks every second after a one-second delay.
	 * It is cancelled by STOP, by the dialog's cancel, by a fix in show-location mode, and in
	 * onDestroy.
	 */
	Timer timer;
	/**
	 * A value of 0 means a fix is still awaited. onLocationChanged or CheckWorkByIp increments it
	 * to mark the web-call phase, and STOP resets it to 0. While it is 1 or more, the timer counts
	 * secondcountweb and a cancel is refused.
	 */
	private int iposition = 0;
	/**
	 * The timer thread writes this text and the NEXT handler shows it in the progress dialog.
	 */
	private String currentstatus;
	/**
	 * Holds "gps" or "network", as set by openGPSSettings; the NEXT handler swaps it when falling
	 * back to the other provider.
	 */
	private String currentProvider;
	
	/**
	 * setGPS derives useGPS and bothPosition from the chosen mode. useGPS decides which provider
	 * is tried first, and bothPosition allows one fallback to the other provider.
	 */
	private boolean useGPS = true;
	private boolean netCheckon = false;
	/**
	 * Becomes true once the fallback to the second provider has happened, which stops a second
	 * switch.
	 */
	private boolean otherProviderUsed = false;
	private boolean bothPosition = true;
	/**
	 * After openGPSSettings has checked both providers, this is true only when GPS is the disabled
	 * one, so the fallback call asks for GPS.
	 */
	private boolean OpenTheOther = false;
	/**
	 * Seconds left to wait for a fix; it starts at gpsTimeOut.
	 */
	private int secondcount;
	/**
	 * Seconds left for the attendance web call; it starts at Constant.netConnectTimeOut.
	 */
	private int secondcountweb;
	/**
	 * True for an attendance check and false for showing the location on a map; STOP and
	 * onLocationChanged branch on it.
	 */
	private boolean checkin = true;
	/**
	 * Set by the work-log thread when the reply is null or empty, and cleared by the handler after
	 * it shows errMsg.
	 */
	private boolean ConnectFailure = false;

	private String inifile;
	/**
	 * Holds the last web-service reply, or a message the timer puts there. In STOP, "succ" means
	 * success, an empty string means a connection failure, and any other text is shown as-is.
	 */
	private String xmlStr;
	private Location location;
	private String errMsg;

	/**
	 * Item ids that onCreateOptionsMenu adds and onMenuItemSelected switches on.
	 */
	private final int menuMode = Menu.FIRST;
	private final int timeOutSetting = Menu.FIRST + 1;

	/**
	 * Index of the chosen positioning mode; setGPS maps 0 to 3 to the mode flags.
	 */
	private int chooseItem = 0;
	/**
	 * Index into the {60, 40, 20} seconds table in setGPSTimeOut.
	 */
	private int chooseTimeOut = 0;
	private int gpsTimeOut = Constant.gpsConnectTimeOut;
	/**
	 * Index into every localized string array; getUserConfig sets it only when the ini file
	 * exists, so it is otherwise 0.
	 */
	private int language;
	/**
	 * Number of enabled providers (0 to 2), counted by openGPSSettings only in the mode that uses
	 * both providers.
	 */
	private int bothOpened;

	/**
	 * Each single-choice dialog stores the tapped index at once and applies it only on OK, so
	 * Cancel leaves the new index in the field without applying it.
	 */
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		Dialog dialog;
		switch (item.getItemId()) {
		case menuMode:
			dialog = new AlertDialog.Builder(ContextMenu.this)
					.setTitle(R.string.alert_dialog_single_choice)
					.setSingleChoiceItems(R.array.select_dialog_itemg1,
							chooseItem,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									chooseItem = whichButton;
								}
							})
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									setGPS(chooseItem);
									ReadAndWriteINI iniIO = new ReadAndWriteINI(
											inifile);
									try {
										// The whole settings line is rewritten, so saving one
										// choice also saves the other's current index. Write
										// errors are swallowed.
										iniIO.writeIni("gpsconfig="
												+ chooseItem + ";gpstimeout="
												+ chooseTimeOut + ";language="+UserDTO.getLanguage());
									} catch (Exception ex) {
									}
								}
							})
					.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									/* User clicked Cancel */
								}
							}).create();
			dialog.show();
			break;

		case timeOutSetting:
			dialog = new AlertDialog.Builder(
					ContextMenu.this)
					.setTitle(R.string.alert_dialog_single_choice)
					.setSingleChoiceItems(R.array.select_dialog_itemg2,
							chooseTimeOut,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									chooseTimeOut = whichButton;
								}
							})
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									setGPSTimeOut(chooseTimeOut);
									ReadAndWriteINI iniIO = new ReadAndWriteINI(
											inifile);
									try {
										iniIO
												.writeIni("gpsconfig="
														+ chooseItem
														+ ";gpstimeout="
														+ chooseTimeOut+ ";language="+UserDTO.getLanguage());
									} catch (Exception ex) {
									}
								}
							})
					.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();
			dialog.show();
			break;

		}
		// Returns super's result while the dialog is still open, because show does not block.
		return super.onMenuItemSelected(featureId, item);
	}

	/** Called when creating option menu. */
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, menuMode, 0, "Positioning Mode");
		menu.add(Menu.NONE, timeOutSetting, 1, "GPS TimeOut");

		return super.onCreateOptionsMenu(menu);
	}

	/** Called on stopping this activity. */
	protected void onStop() {
		super.onStop();
	}

	/** Called on resuming this activity. */
	protected void onResume() {
		super.onResume();
	}

	/** Callded on back key pressed. */
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Reads gpsconfig and gpstimeout when the ini file exists (with defaults "0" and "2").
	 * Otherwise it writes Constant.defaultConfig and keeps the field values, where a timeout index
	 * of 0 means 60 seconds.
	 */
	private void getUserConfig() {
		try {
			ReadAndWriteINI iniIO = new ReadAndWriteINI(inifile);
			if (iniIO.fileExist()) {
				chooseItem = Integer.parseInt(iniIO.getIniKey("gpsconfig", "0"));
				chooseTimeOut = Integer.parseInt(iniIO.getIniKey("gpstimeout",
						"2"));
				language=UserDTO.getLanguage();
			} else
				iniIO.writeIni(Constant.defaultConfig);
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Runs whether the file was read, written or failed to parse, so the flags always match
		// the current indexes.
		setGPS(chooseItem);
		setGPSTimeOut(chooseTimeOut);

	}

	/**
	 * Mode 0 tries GPS then network, 1 tries network then GPS, 2 uses GPS only, and 3 uses network
	 * only. Any other value leaves the flags unchanged.
	 */
	private void setGPS(int i) {
		switch (i) {
		case 0:
			useGPS = true;
			bothPosition = true;
			break;
		case 1:
			bothPosition = true;
			useGPS = false;
			break;
		case 2:
			bothPosition = false;
			useGPS = true;
			break;
		case 3:
			useGPS = false;
			bothPosition = false;
			break;
		}

	}

	private void setGPSTimeOut(int i) {
		// For example, index 1 gives 40 seconds. An index outside 0 to 2 throws
		// ArrayIndexOutOfBoundsException.
		int[] timeout = { 60, 40, 20 };
		gpsTimeOut = timeout[i];
	}
	
	private String[] getStringArray(int id){
		return getResources().getStringArray(id) ;
	}

	/** Called on creating this activity. */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list is built and the service started only while no progress dialog has been created
		// yet.
		if (progressDialog == null) {
			Date date = new Date();
			// Date.getDay returns 0 for Sunday, which matches this array's order.
			String weekday[] = { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri","Sat" };
			inifile = Constant.FilePath + Constant.configfile;
			getUserConfig();
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			Map<String, Object> map = new HashMap<String, Object>();
			// getMonth is 0-based and getYear counts from 1900, hence the +1 and +1900 in the
			// header text.
			map.put("MenuName", getStringArray(R.array.menutitle1)[language]
					+ "," +UserDTO.getRealName()+ "! <" +  weekday[date.getDay()] + " "
					+ (date.getMonth() + 1) + "/" + date.getDate() + "/"
					+ (date.getYear() + 1900) + ">");
			// A sex value of "1" selects arr1; any other value selects arr2.
			if (UserDTO.getSex().equals("1"))
				map.put("img", R.drawable.arr1);
			else
				map.put("img", R.drawable.arr2);
			data.add(map);

			map = new HashMap<String, Object>();
			map.put("MenuName", getStringArray(R.array.menutitle2)[language]);
			map.put("img", R.drawable.checkin1);
			data.add(map);

			map = new HashMap<String, Object>();
			map.put("MenuName", getStringArray(R.array.menutitle3)[language]);
			map.put("img", R.drawable.earthicon);
			data.add(map);

			map = new HashMap<String, Object>();
			map.put("MenuName", getStringArray(R.array.menutitle4)[language]);
			map.put("img", R.drawable.logicon);
			data.add(map);

			map = new HashMap<String, Object>();
			map.put("MenuName", getStringArray(R.array.menutitle5)[language]);
			map.put("img", R.drawable.attendancelist);
			data.add(map);

			map = new HashMap<String, Object>();
			map.put("MenuName", getStringArray(R.array.menutitle6)[language]);
			map.put("img", R.drawable.exit1);
			data.add(map);

			// Binds each map's "MenuName" and "img" entries to the matching views of the
			// contextmenu row layout.
			SimpleAdapter adapter = new SimpleAdapter(this, data,
					R.layout.contextmenu, new String[] { "MenuName", "img" },
					new int[] { R.id.MenuName, R.id.img });

			setListAdapter(adapter);
			
			LogUtil.Init();
			// Passes the user's real name and username to MainService; onDestroy stops the
			// service.
			Intent startIntent = new Intent(ContextMenu.this, MainService.class);
			startIntent.putExtra("name", UserDTO.getRealName());
			startIntent.putExtra("uid", UserDTO.getUsername());
			startService(startIntent);
		}
	}

	/**
	 * With SimpleAdapter the id equals the row position. Row 0 (the greeting) does nothing, 1
	 * checks attendance, 2 shows the location, 3 loads the work log, 4 opens QueryWork and 5
	 * finishes the activity.
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
		if (!Long.toString(id).equals("0")) {
			if (Long.toString(id).equals("1")) {
				// Resets the per-run phase, so a new check always starts in the location phase
				// with no fallback used yet.
				checkin = true;
				otherProviderUsed = false;
				iposition = 0;
				// openGPSSettings returns false after sending the user to location settings, and
				// then nothing is started.
				if (openGPSSettings(useGPS, bothPosition)) {
					getLocation(currentProvider);
					secondcount = gpsTimeOut;
					secondcountweb = Constant.netConnectTimeOut;
					String strmessage;
					if (currentProvider.equals("gps"))
						strmessage = "GPS positioning...";
					else
						strmessage = "Network Positioning...";
					// A cancel during the location phase stops the timer and the updates. A cancel
					// during the web phase shows a toast and reopens the dialog.
					progressDialog = ProgressDialog.show(this,
							"Please wait...",
							strmessage + secondcount, true, true,
							new DialogInterface.OnCancelListener() {
								public void onCancel(DialogInterface dialog) {
									if (iposition == 0) {
										if (progressDialog.isShowing())
											progressDialog.dismiss();
										timer.cancel();
										locationManager.removeUpdates(ContextMenu.this);
									}else{
										Toast.makeText(ContextMenu.this, "You can not Cancel the progress when the network connection is active!", Toast.LENGTH_SHORT).show();
										progressDialog.show();
									}
								}
							});
					timer = new Timer();
					timer.schedule(new TimerTask() {

						public void run() {
							Message msg = new Message();
							// Each tick advances one of two countdowns. In the web phase,
							// secondcountweb runs down to 0 and then STOP is posted with an empty
							// reply, which reports a web-service failure. In the location phase,
							// secondcount runs down first.
							if (iposition >= 1) {
								if (secondcountweb > 0) {
									secondcountweb--;
									currentstatus = "Chencking On Work Attendance..."
											+ secondcountweb;
									msg.what = Constant.NEXT;
								} else {
									xmlStr = "";
									msg.what = Constant.STOP;
								}
							} else if (iposition == 0) {
								if (secondcount > 0) {
									secondcount--;
									if (currentProvider.equals("gps"))
										currentstatus = "GPS Positioning..."
												+ secondcount;
									else
										currentstatus = "Network Positioning..."
												+ secondcount;
									msg.what = Constant.NEXT;
								} else {
									
									System.out.println(Boolean
											.toString(useGPS));
									// For example, mode 0 with 60 seconds spends 60 ticks on GPS.
									// The next tick posts NEXT, and the handler switches to
									// network. If both providers were enabled, it also resets
									// secondcount to 60.
									if (bothPosition && !otherProviderUsed) {
										if (currentProvider.equals("gps"))
											currentstatus = "Network Positioning..."
													+ gpsTimeOut;
										else
											currentstatus = "GPS Positioning..."
													+ gpsTimeOut;
										msg.what = Constant.NEXT;
									} else if ((checkin && bothPosition)
											|| (!useGPS && !bothPosition)){
										msg.what = Constant.CheckWorkByIp;
									} else {
										xmlStr = "GPS Connection Failure!\nPlease try again!";
										msg.what = Constant.STOP;
									}
								}

							} else {
								msg.what = Constant.STOP;
							}
							mHandler.sendMessage(msg);

						}

					}, 1000, 1000);

				}
			} else if (Long.toString(id).equals("2")) {
				// The show-location run has no web phase: it only counts secondcount and never
				// touches iposition or secondcountweb.
				checkin = false;
				otherProviderUsed = false;
				if (openGPSSettings(useGPS, bothPosition)) {
					getLocation(currentProvider);
					secondcount = gpsTimeOut;
					String strmessage;
					if (currentProvider.equals("gps"))
						strmessage = "GPS positioning...";
					else
						strmessage = "Network Positioning...";
					progressDialog = ProgressDialog.show(this,
							"Please wait...",
							strmessage + secondcount, true, true,
							new DialogInterface.OnCancelListener() {
								// A cancel always works here because no web call is in flight.
								public void onCancel(DialogInterface dialog) {
									
									if (progressDialog.isShowing())
										progressDialog.dismiss();
									timer.cancel();
									locationManager.removeUpdates(ContextMenu.this);
								}
							});
					timer = new Timer();
					timer.schedule(new TimerTask() {

						public void run() {
							Message msg = new Message();

							// NEXT is the default, so the tick that triggers the fallback also
							// posts NEXT. STOP is posted only after the fallback has run or in a
							// single-provider mode, and with checkin false it shows the GPS
							// failure alert.
							msg.what = Constant.NEXT;

							if (secondcount > 0) {
								secondcount--;
								System.out
										.println("------------------------------"
												+ secondcount);
								if (currentProvider.equals("gps"))
									currentstatus = "GPS Positioning..."
											+ secondcount;
								else
									currentstatus = "Network Positioning..."
											+ secondcount;
								msg.what = Constant.NEXT;
							} else {

								if (bothPosition && !otherProviderUsed) {
									if (currentProvider.equals("gps"))
										currentstatus = "Network Positioning..."
												+ gpsTimeOut;
									else
										currentstatus = "GPS Positioning..."
												+ gpsTimeOut;

								} else {

									msg.what = Constant.STOP;

								}
							}
							mHandler.sendMessage(msg);

						}

					}, 1000, 1000);

				}
			} else {
				if (Long.toString(id).equals("3")) {
					loadWorkLog();
				}
				if (Long.toString(id).equals("4")) {
					Intent intent = new Intent(getApplicationContext(),
							QueryWork.class);
					startActivityForResult(intent, 0);

				}
				if (Long.toString(id).equals("5")) {
					finish();
				}
				// Reached only for rows 3 to 5; rows 1 and 2 handle the click without calling
				// super.
				super.onListItemClick(l, v, position, id);
			}
		}
	}

	/**
	 * Loads the work log off the UI thread and always posts WORKLOG. A null or empty reply sets
	 * ConnectFailure and the localized errMsg first, so the handler only reads these fields.
	 */
	private void loadWorkLog() {

		// The dialog is created non-cancelable; it is dismissed by the WORKLOG handler.
		progressDialog = ProgressDialog.show(this, "Please wait...",
				"Loading...", true, false, new DialogInterface.OnCancelListener() {public void onCancel(DialogInterface dialog) {
    					Toast.makeText(ContextMenu.this, getStringArray(R.array.progressnothide)[language], Toast.LENGTH_SHORT).show();
    				}
    			});
		Thd_Server = new Thread(new Runnable() {
			public void run() {
				String username = UserDTO.getUsername();
				String encryptedUsername = CryptDES.encrypt_comm(UserDTO.getUsername());
				LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
				// "crypt" carries the result of CryptDES.encrypt_comm for the username, and
				// "kaoqxx" carries the username twice, separated by ";".
				map.put("crypt",encryptedUsername);
				map.put("kaoqxx",username + ";" +username);
				System.out.println("----------");
				xmlStr = WebServiceCaller.doCallWebService("",
						"getWorklog", map);
				System.out.println("----------" + xmlStr);
				if (xmlStr == null || xmlStr.equals("")){
					ConnectFailure = true;
					errMsg = getStringArray(R.array.progressnothide)[language];
				}
				Message msg = new Message();
				msg.what = Constant.WORKLOG;
				mHandler.sendMessage(msg);

			}
		});
		Thd_Server.start();

	}

	/**
	 * The dialog is shown pre-filled with defstr, and one LogDialogListener handles both buttons.
	 * Because show does not wait for the user, getReply is read right after the dialog opens, and
	 * the handler ignores the return value.
	 */
	private String showWorkLogDialog(String defstr) {
		View view = LayoutInflater.from(ContextMenu.this).inflate(
				R.layout.logdialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(ContextMenu.this);
		builder.setTitle(getStringArray(R.array.logs)[language]);

		builder.setView(view);
		dl = new LogDialogListener(view, ContextMenu.this);
		builder.setPositiveButton(getStringArray(R.array.submit1)[language], dl);
		builder.setNegativeButton(getStringArray(R.array.cancel1)[language], dl);
		AlertDialog ad = builder.create();

		dl.setText(defstr);

		ad.show();

		return dl.getReply();
	}

	/**
	 * Dismisses the progress dialog first. It then checks by reflection that the Google Maps
	 * MapActivity class can be loaded, and if not shows a toast and returns.
	 */
	private void showMyLocation() {
		if (progressDialog.isShowing())
			progressDialog.dismiss();
		try {
			Class.forName("com.google.android.maps.MapActivity");

		} catch (Exception e) {
			Toast.makeText(this, "Oop! google map is not available", Toast.LENGTH_SHORT).show();
			return;
		}

		// Opens MyLocationView with the coordinates as strings; without a fix, nothing opens.
		if (location != null) {
			Intent intent = new Intent(getApplicationContext(),
					MyLocationView.class);
			intent.putExtra("Latitude", Double.toString(location.getLatitude()));
			intent.putExtra("Longitude", Double
					.toString(location.getLongitude()));
			startActivityForResult(intent, 0);
		}

	}

	/**
	 * Checks which providers are enabled for the requested mode and sets currentProvider,
	 * preferring the mode's first provider. It toasts the status in every case. It opens location
	 * settings and returns false when a single-provider mode's provider is off or when both are
	 * off.
	 */
	private boolean openGPSSettings(boolean gpsprovider, boolean bothprovider) {
		boolean result = true;

		String str = "";
		LocationManager locationService = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		boolean[] gpsProviderenable = {
				locationService.isProviderEnabled(LocationManager.GPS_PROVIDER),
				locationService
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER) };
		boolean gotoSetting = false;
		// Reset on every call, including the single-provider call the NEXT handler makes, which
		// leaves bothOpened at 0.
		OpenTheOther = false;
		bothOpened = 0;
		if (!bothprovider && gpsprovider) {
			if (gpsProviderenable[0]) {
				str = "GPS module is normal";
				currentProvider = "gps";
			} else {
				str = "Please open the GPS!";
				gotoSetting = true;
			}

		} else if (!bothprovider && !gpsprovider) {
			if (gpsProviderenable[1]) {
				str = "Network module is normal";
				currentProvider = "network";
			} else {
				str = "Please open the Network position!";
				gotoSetting = true;
			}
		} else if (bothprovider) {
			if (gpsprovider) {

				if (gpsProviderenable[0]) {
					str += "GPS module is normal\n";
					bothOpened++;
					currentProvider = "gps";
				} else {
					str += "GPS module is disabled\n";
					OpenTheOther = true;
				}
				if (gpsProviderenable[1]) {
					str += "Network module is normal";
					bothOpened++;
					// Network becomes current only when GPS is off, so GPS keeps priority in this
					// mode.
					if (!gpsProviderenable[0])
						currentProvider = "network";
				} else {
					str += "Network module is disabled";
					OpenTheOther = false;
				}

			} else {
				if (gpsProviderenable[1]) {
					str += "Network module is normal\n";
					bothOpened++;
					currentProvider = "network";
				} else {
					str += "Network module is disabled\n";
					OpenTheOther = false;
				}
				if (gpsProviderenable[0]) {
					str += "GPS module is normal";
					bothOpened++;
					// GPS becomes current only when network is off, so network keeps priority in
					// this mode.
					if (!gpsProviderenable[1])
						currentProvider = "gps";
				} else {
					str += "GPS module is disabled";
					OpenTheOther = true;
				}

			}
			// If neither provider is enabled, currentProvider keeps its earlier value, but the
			// false result stops the caller before it is used.
			if ((!gpsProviderenable[0]) && (!gpsProviderenable[1])) {
				gotoSetting = true;
				str += "\nPlease open the Network position or GPS!";
			}

		}
		if (!gotoSetting)
			Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
		else {
			Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(
					Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivityForResult(intent, 0);
			result = false;
		}
		return result;

	}

	/**
	 * Assigned by getLocation and null before the first run; onDestroy checks for null before
	 * using it.
	 */
	LocationManager locationManager;

	/**
	 * For "gps", the best enabled provider matching these criteria is used, which need not be GPS
	 * itself; any other value uses the network provider.
	 */
	private void getLocation(String Gps) {
		// Get the location manager
		String provider;
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// Find the GPS/Network Position
		Criteria criteria = new Criteria();

		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(true);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);

		if (Gps.equals("gps"))
			provider = locationManager.getBestProvider(criteria, true);
		else
			provider = LocationManager.NETWORK_PROVIDER;

		// Request the Position Update
		long minTime = 3000;
		float minDistance = 0;

		// Ask for an update every minTime milliseconds
		// or whenever the position is more than minDistance from the previous
		// position
		locationManager.requestLocationUpdates(provider, minTime, minDistance,
				this);
	}

	/*
	 * LocationListener callbacks for the GPS/Network events.
	 */
	public void onLocationChanged(Location newLocation) {

		// One fix is enough, so updates stop at once. Raising iposition to 1 switches the running
		// timer to the web countdown.
		location = newLocation;
		locationManager.removeUpdates(this);
		iposition++;

		// In check-in mode the timer keeps running to count the web call. In show-location mode it
		// is stopped, and checkin goes back to true.
		if (checkin) {
			checkOnWorkAttendance(true);
		} else {
			checkin = true;
			timer.cancel();
			showMyLocation();
		}

	}

	/**
	 * Always sends setKaoq. "kaoqxx" is "username;ip" for the IP check, or "username;lat,long"
	 * when checktype is true. Replacing the value keeps the key's place in the LinkedHashMap.
	 */
	private void checkOnWorkAttendance(boolean checktype) {
		if (progressDialog != null) {
			progressDialog.setMessage("Chencking On Work Attendance..."
					+ secondcountweb);
		}
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("crypt",CryptDES.encrypt_comm(UserDTO.getUsername()));
		map.put("kaoqxx", UserDTO.getUsername() + ";ip");
		if (checktype) {
			map.put("kaoqxx", UserDTO.getUsername() + ";"
					+ location.getLatitude() + "," + location.getLongitude());
		}

		Thd_Server = new Thread(new Runnable() {
			public void run() {
					System.out.println("-----------------setkaoq");
					xmlStr = WebServiceCaller.doCallWebService("",
							"setKaoq", map);
					System.out.println("-----------------");
					System.out.println(xmlStr);
					// A null reply becomes "" so the STOP handler can call equals on it and report
					// a connection failure.
					if (xmlStr == null){
						xmlStr = "";
					}
					Message msg = new Message();
					msg.what = Constant.STOP;
					mHandler.sendMessage(msg);
			}
		});
		Thd_Server.start();

	}

	public void onProviderDisabled(String provider) {

	}

	public void onProviderEnabled(String provider) {
	}

	/**
	 * Only shows the status as a toast; the timer still decides when to give up.
	 */
	public void onStatusChanged(String provider, int status, Bundle extras) {

		switch (status) {

		case LocationProvider.OUT_OF_SERVICE:
			Toast.makeText(this, "Status Changed: Out of Service",
					Toast.LENGTH_SHORT).show();
			break;
		case LocationProvider.TEMPORARILY_UNAVAILABLE:
			Toast.makeText(this, "Status Changed: Temporarily Unavailable",
					Toast.LENGTH_SHORT).show();
			break;
		case LocationProvider.AVAILABLE:
			Toast.makeText(this, "Status Changed: Available",
					Toast.LENGTH_SHORT).show();
			break;
		}

	}

	// Handles progress and result messages from the timer and worker threads
	private Handler mHandler = new Handler() {
		// The handler is created on the thread that builds the activity, so timer and
		// worker-thread messages are handled on the UI thread.
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Ends any run. In check-in mode, it removes updates if no fix arrived and otherwise
			// resets iposition, then reports the reply: "succ" gives a success dialog, "" a
			// connection failure, and any other text is shown as-is.
			case Constant.STOP:
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				timer.cancel();				
				
				if (!checkin) {
					FUNCTION.AlertWindow(ContextMenu.this,"GPS Connection Failure!\nPlease try again!");
					locationManager.removeUpdates(ContextMenu.this);
				} else {
					if (iposition == 0)
						locationManager.removeUpdates(ContextMenu.this);
					else
						iposition = 0;

					if (xmlStr.equals("succ")){
						AlertDialog.Builder builder = new AlertDialog.Builder(ContextMenu.this);
						builder.setIcon(R.drawable.message1)
								.setTitle("Successful")
								.setMessage("Work Attendance has been checked on successfully!")
								.setCancelable(false)
								.setNegativeButton("Ok",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										});
								
						AlertDialog alert = builder.create();
						alert.show();

					}else if (xmlStr.equals(""))
						FUNCTION.AlertWindow(ContextMenu.this,
								"WebService Connection Failure!\nPlease try again!");
					else
						FUNCTION.AlertWindow(ContextMenu.this,xmlStr);

				}

				break;
			// Swaps providers once when the countdown in the two-provider mode has expired. If
			// only one provider was enabled, openGPSSettings prompts for the other and secondcount
			// stays 0, so the next tick ends the location phase.
			case Constant.NEXT:
				progressDialog.setMessage(currentstatus);
				if (bothPosition && secondcount <= 0 && !otherProviderUsed) {
					otherProviderUsed = true;
					if (currentProvider.equals("gps"))
						currentProvider = "network";
					else
						currentProvider = "gps";
					locationManager.removeUpdates(ContextMenu.this);
					if (bothOpened < 2)
						openGPSSettings(OpenTheOther, false);
					else {
						secondcount = gpsTimeOut;
						getLocation(currentProvider);
					}
				}
					
					
				break;
			case Constant.WORKLOG:
				if (progressDialog.isShowing())
					progressDialog.dismiss();

				if (ConnectFailure)
				{
					FUNCTION.AlertWindow(ContextMenu.this,errMsg);
				}else{
					// For example, "succ;notes" splits into ["succ", "notes"] and pre-fills
					// "notes". A reply of "succ;" splits to length 1 because trailing empty
					// strings are dropped, so it gets an empty pre-fill.
					String[] tempstr = xmlStr.split(";");
	
					if (tempstr[0].equalsIgnoreCase("succ") && tempstr.length > 1)
						showWorkLogDialog(tempstr[1]);
					else
						showWorkLogDialog("");
				}
				ConnectFailure=false;

				break;
			// Shows errMsg when ConnectFailure is set, otherwise the success text, and then clears
			// the flag.
			case Constant.SetWORKLOG:
				if (progressDialog.isShowing())
					progressDialog.dismiss();

				if (ConnectFailure){
					FUNCTION.AlertWindow(ContextMenu.this,errMsg);
				}else{
					FUNCTION.AlertWindow(ContextMenu.this,"Update Logs Successfully!");
				}
				ConnectFailure=false;

				break;
			case Constant.CheckWorkByIp:
				// Marks the web phase, so the timer counts secondcountweb and a cancel is refused,
				// then sends the check without coordinates.
				iposition++;
				locationManager.removeUpdates(ContextMenu.this);
				checkOnWorkAttendance(false);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Stops the timer and location updates if they were created, writes the username to the
	 * private log file, and stops MainService.
	 */
	protected void onDestroy() {
		if (timer != null)
			timer.cancel();
		if (locationManager != null)
			locationManager.removeUpdates(this);
		WriteAndReadPrivateFile.writeFile(ContextMenu.this, Constant.LogFileName,
				UserDTO.getUsername());
		stopService(new Intent(getApplicationContext(), MainService.class));
		super.onDestroy();
	}

	/**
	 * Only logs KEYCODE_UNKNOWN; every key, this one included, is still passed to super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
			System.out.println("++++++++++++++++++++Back Pressed+++++++++++++++++");
		}
		return super.onKeyDown(keyCode, event);
	}
}
