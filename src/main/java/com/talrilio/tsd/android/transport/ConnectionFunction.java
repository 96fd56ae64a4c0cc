/*
 * Reports whether the given activity's device currently has an available network by querying the
 * system connectivity service.
 */
package com.talrilio.tsd.android.transport;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

/**
 * 功能: 辅助获得网络连接信息
 *
 */
public class ConnectionFunction {
	/**
	 * 功能：检查当前网络联接状况
	 * 
	 * @return boolean，当前用户手机是否连上网络
	 * @param act
	 *            想获取哪个页面的状态，就传入本页面的对象
	 */
	public static boolean checkConnection(final Activity act) {
		ConnectivityManager connManager = (ConnectivityManager) act
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the call returns null, reported as false.
		return connManager.getActiveNetworkInfo() == null ? false
				: connManager.getActiveNetworkInfo().isAvailable();
	}
}
