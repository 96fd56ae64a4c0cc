/*
 * Covers the login screen: what a first start shows and writes to config.ini, the language choice,
 * login against the local service with its failure alerts, the forced-update check, the
 * slow-service timeout and auto-login from a saved login. A successful login leaves a line in
 * config.txt that starts with succ, the user id and the real name, while a bare user name there
 * only fills the name field.
 */
package com.talrilio.tsd.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.widget.Button;
import android.widget.EditText;

import com.talrilio.tsd.android.function.WriteAndReadPrivateFile;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

public class MainSubTest extends AppTestBase {

	@Test
	public void startShowsLoginScreenAndWritesDefaults() throws Exception {
		// Only a user name is saved, so the field is filled and the login screen stays.
		WriteAndReadPrivateFile.writeFile(RuntimeEnvironment.getApplication(), "config.txt", "zhangsan");
		MainSub main = startMainSub().get();

		assertEquals("Staff Attendance 1.0.0", main.getTitle().toString());
		assertEquals("Login", ((Button) main.findViewById(R.id.button1)).getText().toString());
		assertEquals("zhangsan", ((EditText) main.findViewById(R.id.UserName)).getText().toString());
		// clearConfig deleted config.ini, so this start writes the defaults: mode 0, timeout
		// choice 2, language 1.
		String ini = readConfigIni();
		assertTrue(ini, ini.contains("gpsconfig=0") && ini.contains("gpstimeout=2") && ini.contains("language=1"));
	}

	static void cutNetwork() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network means the app finds itself offline.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	@Test
	public void startWithoutNetworkAlerts() throws Exception {
		cutNetwork();
		startMainSub();

		// The offline alert appears during start itself, so no waiting is needed.
		assertEquals("The network is not available!\nPlease turn on a network connection.", alertMessage());
	}

	@Test
	public void languageChoiceIsStoredAndUsedAtNextStart() throws Exception {
		MainSub main = startMainSub().get();
		shadowOf(main).clickMenuItem(Menu.FIRST);
		// Item 0 is stored as language=0, and the next start reads it and shows the Chinese label.
		choose(0);

		assertTrue(readConfigIni().contains("language=0"));
		MainSub next = startMainSub().get();
		assertEquals("登录", ((Button) next.findViewById(R.id.button1)).getText().toString());
	}

	/**
	 * Fills both fields and presses Login; the reply is handled later, so callers wait for its
	 * result.
	 */
	static void login(MainSub main, String user, String password) {
		((EditText) main.findViewById(R.id.UserName)).setText(user);
		((EditText) main.findViewById(R.id.pwd)).setText(password);
		main.findViewById(R.id.button1).performClick();
	}

	@Test
	public void loginOpensMainMenuForTheUser() throws Exception {
		startStub();
		MainSub main = startMainSub().get();
		login(main, "zhangsan", "123456");
		// The menu is started only after the reply is posted back, so the test polls for it.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);

		ContextMenu menu = follow(main, ContextMenu.class).get();
		assertTrue(((Map<?, ?>) menu.getListAdapter().getItem(0)).get("MenuName").toString().contains("Zhang San"));
		assertTrue(WriteAndReadPrivateFile.readFile(main, "config.txt").startsWith("succ;zhangsan;Zhang San;"));
		assertTrue(main.isFinishing());
	}

	@Test
	public void loginFailuresAlert() throws Exception {
		startStub();
		MainSub main = startMainSub().get();
		login(main, "nobody", "x");
		// An unknown user gets the service's own text followed by the retry line.
		assertEquals("User nobody does not exist\nPlease try again!", awaitAlert());

		// With the service stopped, the next login can't connect.
		stopStub();
		login(main, "zhangsan", "123456");
		assertEquals("The connection to the server failed!\nPlease try again!", awaitAlert());

		cutNetwork();
		// Reset first because the offline alert appears at once and alertMessage reads without
		// waiting.
		ShadowAlertDialog.reset();
		login(main, "zhangsan", "123456");
		assertEquals("The network is not available!\nPlease turn on a network connection.", alertMessage());
		// None of the three failures started the menu.
		assertNull(shadowOf(main).peekNextStartedActivity());
	}

	@Test
	public void wrongPasswordAlertsAndStaysOnLoginScreen() throws Exception {
		startStub();
		MainSub main = startMainSub().get();
		login(main, "zhangsan", "wrong");

		assertEquals("Invalid user name or password!\nPlease try again!", awaitAlert());
		assertNull(shadowOf(main).peekNextStartedActivity());
		// A wrong password leaves config.txt empty.
		assertEquals("", WriteAndReadPrivateFile.readFile(main, "config.txt"));
	}

	/**
	 * Copies the usual data file with the asked version replaced, so "version;1.0.0" becomes, say,
	 * "version;1.0.1".
	 */
	static Path dataAskingVersion(String version) throws Exception {
		Path data = Files.createTempFile("data", ".txt");
		Files.write(data, new String(Files.readAllBytes(DATA), "UTF-8")
				.replace("version;1.0.0", "version;" + version).getBytes("UTF-8"));
		return data;
	}

	@Test
	public void newerVersionAskedPromptsUpdateInsteadOfLogin() throws Exception {
		startStub(dataAskingVersion("1.0.1"));
		MainSub main = startMainSub().get();
		login(main, "zhangsan", "123456");

		// 1.0.1 is newer than the app's 1.0.0, so the Update dialog appears and no menu starts.
		assertEquals("Update", shadowOf(awaitDialog()).getTitle().toString());
		assertNull(shadowOf(main).peekNextStartedActivity());

		// An older version with a two-digit part asks for no update
		stopStub();
		startStub(dataAskingVersion("0.10.1"));
		// This time the login goes through to the menu.
		login(main, "zhangsan", "123456");
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
	}

	@Test
	public void loginTimesOutWhenServiceAnswersTooSlowly() throws Exception {
		startSlowService();
		MainSub main = startMainSub().get();
		login(main, "zhangsan", "123456");

		// The timeout alert appears while the slow call is still open.
		assertEquals("The connection to the server timed out!\nPlease try again!", awaitAlert());
		ShadowAlertDialog.reset();
		// Ending the call lets the abandoned caller thread return and its late message be handled
		// before the checks below.
		stopSlowService(main);
		// The call given up on shows nothing more
		assertNull(shownDialog());
		assertNull(shadowOf(main).peekNextStartedActivity());
	}

	@Test
	public void savedLoginOpensMainMenuAtOnce() throws Exception {
		// A full saved login skips the login screen: the menu starts during create, and UserDTO
		// holds the saved id and real name.
		WriteAndReadPrivateFile.writeFile(RuntimeEnvironment.getApplication(), "config.txt", SAVED_LOGIN);
		MainSub main = startMainSub().get();

		follow(main, ContextMenu.class);
		assertEquals("zhangsan", UserDTO.getUsername());
		assertEquals("Zhang San", UserDTO.getRealName());
		assertTrue(main.isFinishing());
	}
}
