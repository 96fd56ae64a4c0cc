/*
 * Carries the result of ApnUtil.getApnType. Apn holds WIFIAndCMNET or CMWAP and is 0 until set.
 * ApnType holds the raw APN name, and NetType the internet APN paired with a WAP one.
 */
package com.talrilio.tsd.android.function;

public class ConnectType {
	public static final int WIFIAndCMNET = 1;
    public static final int  CMWAP = 2;
	private String ApnType;
	private int Apn;
	private String NetType;
	public ConnectType(){
		
	}
	public void setApn(int apn){
		this.Apn = apn;
	}
	public int getApn(){
		return this.Apn;
	}
	public void setApnType(String apntype){
		this.ApnType = apntype;
	}
	public String getApnType(){
		return this.ApnType;
	}
	
	public void setNetType(String nettype){
		this.NetType = nettype;
	}
	public String getNetType(){
		return this.NetType;
	}
}
