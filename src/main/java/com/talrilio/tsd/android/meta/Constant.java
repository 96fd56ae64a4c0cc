/*
 * Holds shared constants: integer message codes, web-service namespace, endpoint and method names,
 * location provider names, timeouts, and storage paths with a default configuration string.
 */
package com.talrilio.tsd.android.meta;

public class Constant {
	
	public static final int CheckWorkByIp=0x10004;//根据IP地址检测是否IP角色
	
	public static final String ENCODING="UTF-8";//编码集
	
	 /**
	  * STOP, NEXT, WORKLOG, SetWORKLOG and CheckWorkByIp take the consecutive values 0x10000 to
	  * 0x10004, so each code is distinct.
	  */
	 public static final int STOP            = 0x10000;  //暂停

	  public static final int NEXT            = 0x10001;  //向下

	  public static final int WORKLOG         = 0x10002;  //读取考勤信息

	  public static final int SetWORKLOG      = 0x10003;

	  public static final String NAMESPACE    = "http://login.web.talrilio.com/";      //Webservice的命名空间

	  public static final String URL =
	    "http://service.example:8080/ShbdWebService/Login";

	  public static final String SOAP_ACTION  =""; //Webservice的调用入口函数

	  public static final String METHOD_NAME  = "getUserInfo"; //具体调用的方法

	  public static final String METHOD_NAME1 = "setKaoq";
	  
	  public static final String METHOD_NAME2 = "setWorklog";

	  public static final String METHOD_NAME3 = "getWorklog";

	  public static final String METHOD_NAME4 = "getKaoq";

	  public static final String METHOD_NAME5 = "getWfStepTimeLimit";

	  public static final String GPSProvider = "gps";

	  public static final String NetWorkProvider = "network";

	  public static final int gpsConnectTimeOut = 50;//gps连接超时

	  public static final int netConnectTimeOut = 50;//网络连接超时

	  /**
	   * FilePath ends with a slash, so a file name can be appended directly.
	   */
	  public static final String FilePath = "/sdcard/BEIDIANOA/";

	  public static final String LogFileName = "config.txt";

	  public static final String configfile = "config.ini";//配置文件

	  /**
	   * Semicolon-separated key=value pairs, here three keys, each with a numeric value.
	   */
	  public static final String defaultConfig = "gpsconfig=0;gpstimeout=2;language=1";//默认配置
}
