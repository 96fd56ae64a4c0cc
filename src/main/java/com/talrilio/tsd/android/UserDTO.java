/*
 * Keeps the signed-in user's details in static fields, so every caller in the process shares one
 * copy. LogDialog reads the username from here to build its requests. Instances hold no state of
 * their own.
 */
package com.talrilio.tsd.android;

public class UserDTO {

	/**
	 * Stays null until setUsername is called. Every read goes through getUsername.
	 */
	public static String username;
	public static int language;
	public static String realname;
	public static String sex;
	public static String apntype;
	
	public UserDTO() {
		
	}

	public static String getUsername() {
		return username;
	}

	public static void setUsername(String username) {
		UserDTO.username = username;
	}

	public static int getLanguage() {
		return language;
	}

	public static void setLanguage(int language) {
		UserDTO.language = language;
	}

	public static String getRealName() {
		return realname;
	}

	public static void setRealName(String realname) {
		UserDTO.realname = realname;
	}

	public static String getSex() {
		return sex;
	}

	public static void setSex(String sex) {
		UserDTO.sex = sex;
	}

	public static String getApnType() {
		return apntype;
	}

	public static void setApnType(String apn) {
		UserDTO.apntype = apn;
	}
	
}
