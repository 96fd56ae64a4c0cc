/*
 * Holds two APN name strings as public static, non-final fields.
 */
package com.talrilio.tsd.android.meta;

/**
 * 
 * APN net
 */
public class APNNET {
	public static String CTWAP = "ctwap";
	public static String CTNET = "ctnet";
}
