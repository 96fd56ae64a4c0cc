/*
 * Runs the login screen and decides whether the user may continue to ContextMenu. On start it
 * reads a language index from an INI config and a saved login record from a private file; a saved
 * record beginning with "succ" skips the form entirely. Otherwise the login button starts a worker
 * thread that calls the "getUserInfo" web service while a Timer counts secondcount down once a
 * second. Both threads post to mHandler on the UI thread, whose STOP case cancels the timer,
 * closes the progress dialog and either alerts or hands the reply to checkLogin. The language
 * index picks the entry shown from every localized string array.
 */
package com.talrilio.tsd.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.talrilio.tsd.android.function.Common;
import com.talrilio.tsd.android.function.ConnectType;
import com.talrilio.tsd.android.function.CryptDES;
import com.talrilio.tsd.android.function.FUNCTION;
import com.talrilio.tsd.android.function.ReadAndWriteINI;
import com.talrilio.tsd.android.function.WriteAndReadPrivateFile;
import com.talrilio.tsd.android.meta.Constant;
import com.talrilio.tsd.android.transport.WebServiceCaller;

import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MainSub extends Activity {

	private EditText username;
	private EditText PWD;
	private Timer timer;
	private ConnectType connectType;
	private Thread Thd_Server;
	private Thread Thd_TimeOut;

	private UpdateManager mUpdateManager;
	private String xmlStr;
	private int iCount = 0;
	/**
	 * Seconds left in the login countdown; reset on every button press and decremented by the
	 * timer thread.
	 */
	private int secondcount = Constant.netConnectTimeOut;

	/**
	 * Set by the worker on a null or empty reply, or by the timer when the countdown hits zero;
	 * mHandler reads it to choose between an alert and checkLogin.
	 */
	private boolean ConnectFailure = false;
	private boolean StopTimer = false;
	private ProgressBar circleProgressBar;
	private Button btn;
	private ProgressDialog progressDialog = null;
	private AlertDialog alertwindow = null;
	/**
	 * Row highlighted in the language dialog; only copied into language on OK, so Cancel leaves
	 * the active language unchanged.
	 */
	private int chooseItem;
	/**
	 * Index into each localized string array, e.g. R.array.tryagain[language]; set to 1 when no
	 * config file exists yet.
	 */
	private int language;
	private final int menuMode = Menu.FIRST;
	private String inifile;
	/**
	 * Installed versionName, compared against the server's version in checkLogin.
	 */
	private String strVer = "";

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Only the menuMode item is handled here; every item still reaches super.
		switch (item.getItemId()) {
		// 指定动作的Id
		case menuMode:
			// 通过AlertDialog.Builder这个类来实例化我们的一个AlertDialog的对象
			Dialog dMode = new AlertDialog.Builder(MainSub.this)
					// 设置Title的内容
					.setTitle(R.string.alert_dialog_single_choice)
					// 设置一个单选的列表项
					.setSingleChoiceItems(R.array.select_dialog_itemg3,
							chooseItem,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									chooseItem = whichButton;
								}
							})
					// 设置一个PositiveButton
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Saves the choice both in memory and under the INI key
									// "language", which getUserConfig reads on the next start;
									// text already on screen, such as the button label, is not
									// refreshed.
									language = chooseItem;
									ReadAndWriteINI iniIO = new ReadAndWriteINI(
											inifile);
									iniIO.setIniKey("language",
											Integer.toString(chooseItem));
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
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, menuMode, 0, "Language");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onBackPressed() {
		System.out.println("___________________backpressed");
		// Ends the whole process rather than only finishing this activity.
		System.exit(0);
		super.onBackPressed();
	}

	private String[] getStringArray(int id) {
		return getResources().getStringArray(id);
	}

	private void getUserConfig() {
		try {
			ReadAndWriteINI iniIO = new ReadAndWriteINI(inifile);

			if (iniIO.fileExist()) {
				// A non-numeric stored value throws NumberFormatException, caught below, which
				// leaves language at its field default of 0.
				language = Integer.parseInt(iniIO.getIniKey("language", "1"));
			} else {
				// 默认
				language = 1;
				// Writing the default config makes fileExist true on the next launch.
				iniIO.writeIni(Constant.defaultConfig);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the package versionName, or null if the package lookup fails.
	 */
	private String getAppVersionStr() {
		String appVersion = null;
		PackageManager manager = this.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			appVersion = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appVersion;
	}

	/**
	 * Parses the ';'-separated reply: for "succ;u;Name;pw;sex;ver" field 5 is the server version,
	 * field 3 the encrypted password and fields 1, 2, 4 the user data; any other first field is
	 * shown as the error text with the version in field 1. A single-field reply is shown as an
	 * alert. Returns true only on a successful password match.
	 */
	private boolean checkLogin(String loginStr) {

		String tempstr[] = loginStr.split(";");
		if (tempstr.length > 1) {
			String appVer;
			if (!(tempstr[0].equalsIgnoreCase("succ"))) {
				appVer = tempstr[1];
			} else {
				appVer = tempstr[5];
			}

			// The version check runs before the password check, so a required update ends the
			// attempt even when the credentials are correct.
			if (Common.CheckVersion(appVer, strVer)) {
				mUpdateManager = new UpdateManager(MainSub.this);
				mUpdateManager.checkUpdateInfo();
				return false;
			} else {
				if (tempstr[0].equalsIgnoreCase("succ")) {
					// The password field is decoded with CryptDES.deencrypt_mm and must equal the
					// typed text exactly.
					if (CryptDES.deencrypt_mm(tempstr[3])
							.equals(PWD.getText().toString())) {
						// Saving the full reply is what lets onCreate skip the login form on the
						// next start.
						WriteAndReadPrivateFile.writeFile(MainSub.this,
								Constant.LogFileName, loginStr);
						return true;
					} else {
						FUNCTION.AlertWindow(MainSub.this,
								getStringArray(R.array.invaliduser)[language] + "\n"
										+ getStringArray(R.array.tryagain)[language]);
					}
				} else {
					FUNCTION.AlertWindow(MainSub.this, tempstr[0] + "\n"
							+ getStringArray(R.array.tryagain)[language]);
					return false;
				}
			}
		} else {
			FUNCTION.AlertWindow(MainSub.this, tempstr[0] + "\n"
					+ getStringArray(R.array.tryagain)[language]);
		}

		return false;

	}

	private boolean checkConnection() {
		ConnectivityManager connManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network at all yields false instead of a NullPointerException.
		return (connManager.getActiveNetworkInfo() == null) ? false
				: connManager.getActiveNetworkInfo().isAvailable();
	}

	/**
	 * Runs on the UI thread; the worker and the timer both post here, so dialog and alert work
	 * never happens on their threads.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.STOP: // ****************************接收到线程发出的停止信号
				// When the timeout STOP arrives first, interrupting the worker makes its own late
				// STOP be dropped by the isInterrupted check.
				if (Thd_Server.isAlive()) // 如果发送完成消息的时候，WebService线程还存活，中断该线程。
				{
					Thd_Server.interrupt();
					progressDialog.dismiss();
				}
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				
				timer.cancel();
				System.out.println("--------------Timer Canceled");

				// A timeout leaves secondcount at 0 and shows the timeout text; an empty reply
				// with, say, 8 seconds left shows the generic connection failure instead.
				if (ConnectFailure) {
					if (secondcount <=2) {
						FUNCTION.AlertWindow(
								MainSub.this,
								getStringArray(R.array.connecttimeout)[language]
										+ "\n"
										+ getStringArray(R.array.tryagain)[language]);
					} else {
						FUNCTION.AlertWindow(
								MainSub.this,
								getStringArray(R.array.connectfailure)[language]
										+ "\n"
										+ getStringArray(R.array.tryagain)[language]);
					}
				} else {
					// Only a successful checkLogin moves on, reusing the same reply fields as the
					// saved record.
					if (checkLogin(xmlStr)) {
						callContextMenu(xmlStr.split(";"));
					}

				}

				break;
			case Constant.NEXT: // 倒计时刷新
				// Refreshes the dialog with the remaining seconds appended, e.g. the login text
				// followed by 7.
				progressDialog.setMessage(getStringArray(R.array.login)[language]+secondcount);
				break;

			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		if (progressDialog == null) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.main);

			strVer = getAppVersionStr();
			String title = getString(R.string.app_Title) + " " + strVer;
			this.setTitle(title);

			// Must be set before getUserConfig and before the language dialog's OK writes to it.
			inifile = Constant.FilePath + Constant.configfile;

			getUserConfig();
			// Opens the language dialog on the language currently in use.
			chooseItem = language;
			// ********************************************************读取历史登录存档
			String[] cookiestr = WriteAndReadPrivateFile.readFile(MainSub.this,
					Constant.LogFileName).split(";");
			TelephonyManager telephonyManager = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);
			String Imei = telephonyManager.getDeviceId();

			// A saved successful login with at least five fields goes straight to ContextMenu, so
			// the form views below are never looked up.
			if (cookiestr[0].equals("succ") && cookiestr.length >= 5) {

				callContextMenu(cookiestr);

			} else {
				username = (EditText) this.findViewById(R.id.UserName);
				// Otherwise a non-empty first field is prefilled into the user name box.
				if (!cookiestr[0].equals("")) {
					username.setText(cookiestr[0]);
				}
				PWD = (EditText) this.findViewById(R.id.pwd);

				circleProgressBar = (ProgressBar) this
						.findViewById(R.id.circleProgressBar);
				circleProgressBar.setIndeterminate(false);

				btn = (Button) this.findViewById(R.id.button1);
				btn.setText(getStringArray(R.array.logbutton)[language]);
				btn.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						// *************************************************网络测试
						if (!checkConnection()) {
							FUNCTION.AlertWindow(MainSub.this,
									getStringArray(R.array.netnotavaiable)[language]
											+ "\n"
											+ getStringArray(R.array.netavailable)[language]);
						} else {

							// Resetting both values keeps a previous attempt's failure or
							// countdown from carrying into this one.
							ConnectFailure = false;
							secondcount = Constant.netConnectTimeOut;
							// Indeterminate and not cancelable; the cancel listener only shows a
							// toast.
							progressDialog = ProgressDialog
									.show(
											MainSub.this,
											getStringArray(R.array.plswait)[language],
											getStringArray(R.array.login)[language]+secondcount, true,
											false, new DialogInterface.OnCancelListener() {

												public void onCancel(
														DialogInterface dialog) {
													Toast
															.makeText(
																	MainSub.this,
																	getStringArray(R.array.progressnothide)[language],
																	Toast.LENGTH_SHORT)
															.show();
												}
											});

							// The network call runs off the UI thread; only the typed user name is
							// sent, as parameter "uid".
							Thd_Server = new Thread(new Runnable() {
								public void run() {
									LinkedHashMap<String, String> hash = new LinkedHashMap<String, String>();
									hash.put("uid", username.getText().toString());
									xmlStr = WebServiceCaller.doCallWebService("",
											"getUserInfo", hash);
									StopTimer = true;
									// Both null and empty replies count as a connection failure.
									if (xmlStr == null || xmlStr.equals("")) {
										ConnectFailure = true;
									}
									
									// 定义消息

									Message Msg = new Message();
									Msg.what = Constant.STOP;
									// A call that timed out was interrupted: its late result is dropped
									if (!Thread.currentThread().isInterrupted())
										mHandler.sendMessage(Msg);

								}

							});

							Thd_Server.start();
							
							timer = new Timer();
							System.out.println("------------new Timer");
							// First tick after one second, then every second; starting from 10 it
							// posts nine NEXT messages (9 down to 1) and then, at 0, flags failure
							// and posts STOP, which cancels the timer.
							timer.schedule(new TimerTask() {
								@Override
								public void run() {
									Message msg = new Message();
									--secondcount;
									if (secondcount > 0) {
										msg.what = Constant.NEXT;
										System.out.println("-----------"
												+ secondcount);
									} else {
										ConnectFailure = true;
										msg.what = Constant.STOP;
									}
									
									mHandler.sendMessage(msg);
								}

							}, 1000, 1000);

						}
					}
				});

				// Warns about a missing network as soon as the form appears, before any button
				// press.
				if (!checkConnection()) {

					FUNCTION.AlertWindow(MainSub.this,
							getStringArray(R.array.netnotavaiable)[language]
									+ "\n"
									+ getStringArray(R.array.netavailable)[language]);
				}

				Toast.makeText(MainSub.this, "IMEI:" + Imei + " has been saved.", Toast.LENGTH_SHORT)
				.show();
			}
		}

	}

	/**
	 * Needs at least five fields, since index 4 is read; fields 1, 2 and 4 go into the static
	 * UserDTO for later screens, and finishing this activity keeps Back from returning to the
	 * login form.
	 */
	private void callContextMenu(String[] cookiestr) {

		
		Intent intent = new Intent(getApplicationContext(), ContextMenu.class);
		UserDTO.setLanguage(language);
		UserDTO.setUsername(cookiestr[1]);
		UserDTO.setRealName(cookiestr[2]);
		UserDTO.setSex(cookiestr[4]);
		startActivity(intent);
		MainSub.this.finish();
	}

}
