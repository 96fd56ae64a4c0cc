/*
 * Writes timestamped lines to a log file on external storage. Init must run first: it recreates
 * the directory and the file, so each Init starts an empty log, and it opens the writer and the
 * shared buffer. Until then, LogOut throws inside its try and the line is lost. Exit closes the
 * writer.
 */
package com.talrilio.tsd.android;

import java.io.File;
import java.io.FileWriter;
import java.util.Calendar;

public class LogUtil {
	public static int LOG_TYPE_ERROR = 1;
	public static int LOG_TYPE_WARNING = 2;
	public static int LOG_TYPE_INFO = 3;
	private static FileWriter fileWriter;
	private static StringBuffer strBuffer;

	static void Init() {
		try {
			// 在SD Card上创建文件
			String pathName = "/sdcard/SAMPLEOA/";
			String fileName = "log.txt";
			File path = new File(pathName);

			File file = new File(pathName + fileName);

			if (!path.exists()) {
				// mkdir creates only the last path level.
				path.mkdir();
			}
			if (!file.exists()) {
				file.createNewFile();
			} else {
				// Deleting and recreating the file clears the previous session's log.
				file.delete();
				file.createNewFile();
			}
			fileWriter = new FileWriter(file, true);

			strBuffer = new StringBuffer();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static void Exit() {
		try {
			fileWriter.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static void LogOut(String message) {
		LogOut(message, LOG_TYPE_INFO);
	}

	static void LogOut(String message, int type) {
		try {
			long time = System.currentTimeMillis();
			Calendar mCalendar = Calendar.getInstance();
			mCalendar.setTimeInMillis(time);
			// The one static buffer is cleared and reused for every line.
			strBuffer.delete(0, strBuffer.length());
			strBuffer.append(mCalendar.get(Calendar.YEAR));
			strBuffer.append("-");
			// Calendar.MONTH is zero-based, hence the +1. Fields are not zero-padded, so minute 5
			// prints as "5".
			strBuffer.append(mCalendar.get(Calendar.MONTH) + 1);
			strBuffer.append("-");
			strBuffer.append(mCalendar.get(Calendar.DATE));
			strBuffer.append(" ");
			strBuffer.append(mCalendar.get(Calendar.HOUR_OF_DAY));
			strBuffer.append(":");
			strBuffer.append(mCalendar.get(Calendar.MINUTE));
			strBuffer.append(":");
			strBuffer.append(mCalendar.get(Calendar.SECOND));
			strBuffer.append(" ");
			// Any type other than 1 or 2 is labeled Info.
			if (type == LOG_TYPE_ERROR) {
				strBuffer.append("Error:");
			} else if (type == LOG_TYPE_WARNING) {
				strBuffer.append("Warning:");
			} else {
				strBuffer.append("Info:");
			}
			strBuffer.append(message);
			strBuffer.append("\r\n");

			fileWriter.write(strBuffer.toString());

			// Flushing each line keeps it on disk even if Exit is never called.
			fileWriter.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
