package com.talrilio.tsd.android;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Tells the user that the web service asks for a newer version of the app.
 */
public class UpdateManager {
	private final Context mContext;

	public UpdateManager(Context context) {
		mContext = context;
	}

	public void checkUpdateInfo() {
		new AlertDialog.Builder(mContext)
				.setTitle("Update")
				.setMessage("A newer version of the app is needed. Please update it before logging in.")
				.setPositiveButton(R.string.alert_dialog_ok, null)
				.show();
	}
}
