package com.talrilio.tsd.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.talrilio.tsd.android.function.WriteAndReadPrivateFile;
import com.talrilio.tsd.stub.WebServiceStub;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/** Starts the app as Android does, against the web-service stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	static final File CONFIG_INI = new File("/sdcard/BEIDIANOA/config.ini");
	static final Path DATA = Paths.get("stubs/webservice/data.txt");
	static final String SAVED_LOGIN = "succ;zhangsan;Zhang San;4313AF08F40D4C73;1;1.0.0";
	private WebServiceStub stub;
	private ServerSocket slowService;
	private volatile Socket slowCall;

	@Before
	public void clearConfig() {
		CONFIG_INI.delete();
	}

	@After
	public void stopStub() throws Exception {
		if (stub != null) {
			stub.stop();
			stub = null;
		}
		if (slowService != null) {
			slowService.close();
			if (slowCall != null) {
				slowCall.close();
			}
		}
	}

	void startStub(Path data) throws Exception {
		stub = new WebServiceStub(data);
		stub.start();
	}

	void startStub() throws Exception {
		startStub(DATA);
	}

	/** A service that takes the call, then sends a byte every ten seconds: never done, never silent long enough to time out. */
	void startSlowService() throws Exception {
		slowService = new ServerSocket(WebServiceStub.PORT, 1, InetAddress.getByName("127.0.0.1"));
		new Thread(() -> {
			try {
				slowCall = slowService.accept();
				OutputStream out = slowCall.getOutputStream();
				out.write("HTTP/1.1 200 OK\r\nContent-Type: text/xml\r\nContent-Length: 1000\r\n\r\n".getBytes("UTF-8"));
				while (true) {
					out.write(' ');
					out.flush();
					Thread.sleep(10000);
				}
			} catch (Exception closed) {
			}
		}).start();
	}

	/** Ends the slow call, then lets the app's caller thread finish and its message be handled. */
	void stopSlowService(Activity app) throws Exception {
		stopStub();
		Thread caller = ReflectionHelpers.getField(app, "Thd_Server");
		caller.join();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String readConfigIni() throws Exception {
		return new String(Files.readAllBytes(CONFIG_INI.toPath()), "UTF-8");
	}

	static ActivityController<MainSub> startMainSub() {
		return Robolectric.buildActivity(MainSub.class).setup();
	}

	/** The activity that the given one started last, created as Android would. */
	static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
			throw new AssertionError("did not start " + expected.getSimpleName() + ": " + intent);
		}
		return Robolectric.buildActivity(expected, intent).setup();
	}

	/** Auto-login with a saved login opens the main menu. */
	static ActivityController<ContextMenu> openMainMenu(String savedLogin) {
		WriteAndReadPrivateFile.writeFile(RuntimeEnvironment.getApplication(), "config.txt", savedLogin);
		return follow(startMainSub().get(), ContextMenu.class);
	}

	/** The dialog on screen, not counting progress dialogs; null if none. */
	static AlertDialog shownDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null || dialog instanceof ProgressDialog || !dialog.isShowing() ? null : dialog;
	}

	static String alertMessage() {
		AlertDialog dialog = shownDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	static AlertDialog awaitDialog() throws Exception {
		waitFor(() -> shownDialog() != null);
		return shownDialog();
	}

	static String awaitAlert() throws Exception {
		return String.valueOf(shadowOf(awaitDialog()).getMessage());
	}

	/** Picks item in the dialog on screen, then its positive button. */
	static void choose(int item) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(item);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until condition holds, as the app's threads post to it. */
	static void waitFor(BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 90000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
