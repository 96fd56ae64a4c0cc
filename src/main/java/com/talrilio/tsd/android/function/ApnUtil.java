/*
 * Reads the preferred APN from the telephony content provider and sorts it into a ConnectType.
 * Direct-internet APN names map to WIFIAndCMNET. WAP names map to CMWAP, together with the paired
 * internet name. A null cursor or an empty result falls back to WIFIAndCMNET. setSelectedApnKey
 * writes an apn_id into the same provider URI.
 */
package com.talrilio.tsd.android.function;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class ApnUtil {
    private static final int   WIFIAndCMNET = 1;
    private static final int  CMWAP = 2;
    private static final int  ID_INDEX = 0;
    public static final String APN_ID = "apn_id";

    private static Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
    /**
     * Set to WIFIAndCMNET on a direct-internet match. No method here reads it.
     */
    private static int type = 0;
    
    public static ConnectType getApnType(Context context){
    	ConnectType connecttype = new ConnectType();
    	Cursor cursor = context.getContentResolver().query(PREFERRED_APN_URI,
		        new String[] { "_id", "apn" ,"type" }, null, null, null); 
    	if (cursor == null) {
    		connecttype.setApn(WIFIAndCMNET);
    		return connecttype;
    	}
		
    	cursor.moveToFirst();
    	int counts = cursor.getCount(); 
    	if(counts!=0){
		       if(!cursor.isAfterLast()){
		    	   // Column 1 is "apn", as given by the projection above.
		    	   String apn = cursor.getString(1);
		    	   connecttype.setApnType(apn);
		    	   // Matching ignores case, so "CMNET" also selects WIFIAndCMNET. A name in
		    	   // neither list leaves Apn at 0, while ApnType still records the name.
		    	   if(apn.equalsIgnoreCase("cmnet") || apn.equalsIgnoreCase("3gnet") || apn.equalsIgnoreCase("uninet") || apn.equalsIgnoreCase("#777") || apn.equalsIgnoreCase("ctnet") || apn.equalsIgnoreCase("internet")){
		    		   type = WIFIAndCMNET;
		    		   connecttype.setApn(WIFIAndCMNET);
		    	   }else if(apn.equalsIgnoreCase("cmwap") || apn.equalsIgnoreCase("3gwap") || apn.equalsIgnoreCase("uniwap") || apn.equalsIgnoreCase("ctwap")){
		    		   // Each WAP name is paired with its internet counterpart, e.g. "3gwap" gives
		    		   // NetType "3gnet".
		    		   if(apn.equalsIgnoreCase("cmwap")){
		    			   connecttype.setNetType("cmnet");
		    		   }
		    		   if(apn.equalsIgnoreCase("3gwap")){
		    			   connecttype.setNetType("3gnet");
		    		   }
		    		   if(apn.equalsIgnoreCase("uniwap")){
		    			   connecttype.setNetType("uninet");
		    		   }
		    		   if(apn.equalsIgnoreCase("ctwap")){
		    			   connecttype.setNetType("ctnet");
		    		   }
		    		   connecttype.setApn(CMWAP);
		    	   }
		       }else{
		    	  // Queries all columns again to read "user". Only a "ctnet" user sets a type;
		    	  // otherwise Apn stays 0.
		    	  Cursor c = context.getContentResolver().query(PREFERRED_APN_URI, null, null, null, null);
		    	  c.moveToFirst();
		    	  String user = c.getString(c.getColumnIndex("user"));
		    	  if(user.equalsIgnoreCase("ctnet")){
		    		  connecttype.setApn(WIFIAndCMNET);
		    		  connecttype.setNetType("ctnet");
		    	  }
		    	  c.close();
		       }
    	}else{
    		connecttype.setApn(WIFIAndCMNET);
    	}
    	 cursor.close(); 
    	 return connecttype;
    }
    public static void setSelectedApnKey(Context context, String key) {
        final ContentResolver resolver = context.getContentResolver();
        final ContentValues values = new ContentValues();
        values.put(APN_ID, key);
        resolver.update(PREFERRED_APN_URI, values, null, null);
    }
}
