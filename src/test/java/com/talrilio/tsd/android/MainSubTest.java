package com.talrilio.tsd.android;

import static org.junit.Assert.assertEquals;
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

public class MainSubTest extends AppTestBase {

	@Test
	public void startShowsLoginScreenAndWritesDefaults() throws Exception {
		WriteAndReadPrivateFile.writeFile(RuntimeEnvironment.getApplication(), "config.txt", "zhangsan");
		MainSub main = startMainSub().get();

		assertEquals("Staff Attendance 1.0.0", main.getTitle().toString());
		assertEquals("Login", ((Button) main.findViewById(R.id.button1)).getText().toString());
		assertEquals("zhangsan", ((EditText) main.findViewById(R.id.UserName)).getText().toString());
		String ini = readConfigIni();
		assertTrue(ini, ini.contains("gpsconfig=0") && ini.contains("gpstimeout=2") && ini.contains("language=1"));
	}

	@Test
	public void startWithoutNetworkAlerts() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		startMainSub();

		assertEquals("The network is not available!\nPlease turn on a network connection.", alertMessage());
	}

	@Test
	public void languageChoiceIsStoredAndUsedAtNextStart() throws Exception {
		MainSub main = startMainSub().get();
		shadowOf(main).clickMenuItem(Menu.FIRST);
		choose(0);

		assertTrue(readConfigIni().contains("language=0"));
		MainSub next = startMainSub().get();
		assertEquals("登录", ((Button) next.findViewById(R.id.button1)).getText().toString());
	}
}
