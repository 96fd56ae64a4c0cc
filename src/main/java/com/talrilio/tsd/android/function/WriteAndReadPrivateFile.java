/*
 * Writes and reads whole UTF-8 text files in the app's private storage; writeFile replaces earlier
 * content, and readFile returns the whole file or an empty string.
 */
package com.talrilio.tsd.android.function;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * The app's private files: the saved login in config.txt.
 */
public class WriteAndReadPrivateFile {

	public static void writeFile(Context context, String fileName, String text) {
		try {
			// MODE_PRIVATE without MODE_APPEND truncates an existing file, so each write replaces
			// the saved text.
			FileOutputStream fout = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			fout.write(text.getBytes("UTF-8"));
			fout.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// "" where there is no such file
	public static String readFile(Context context, String fileName) {
		try {
			FileInputStream fin = context.openFileInput(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = fin.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			fin.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			// Any failure gives "", so a caller can't tell a missing file from a read error or an
			// empty file.
			return "";
		}
	}
}
