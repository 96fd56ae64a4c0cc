/*
 * Compares dotted version strings numerically to decide whether an update is due.
 */
package com.talrilio.tsd.android.function;

public class Common {
	//检测版本号
	public static boolean CheckVersion(String SysVer,String AppVer){
		boolean blnFlag=false;
		if (AppVer != null) {
			//比较是否需要更新
			long mv = calculateVersion(SysVer, Long.MIN_VALUE);
			long v = calculateVersion(AppVer, Long.MIN_VALUE);
			if (v < mv) {
				blnFlag=true;
			}
		}
		return blnFlag;
	}
	/**
	 * Packs the first three numeric parts into one long with five decimal digits per part, e.g.
	 * "1.2.3" gives 10000200003. Fewer parts or a non-number gives defaultValue. With that
	 * default, CheckVersion is true only when AppVer is older than SysVer.
	 */
	private static long calculateVersion(String version , long defaultValue) {
	
		if (version != null) {
			String[] vss = version.split("\\.");
			if (vss.length >= 3) {
				long l = 0L;
				for (int i= 0 ; i<3 ; i++ ){
					Long v = null;
					try {
						v = Long.parseLong(vss[i]);
					} catch (NumberFormatException e) {
					}
					if (v != null) {
						l += v * Math.pow(100000, 2-i);
					} else {
						return defaultValue;
					}
				}
				return l;
			}
		}
		return defaultValue;
	}
	
}
