/*
 * Sends one work-log entry to a web service when the dialog's positive button is pressed with
 * non-empty text. onClick starts setWorkLog, which shows a non-cancelable progress dialog and runs
 * the request on a new thread. The thread stores the reply, the error text and the failure flag in
 * fields, then posts a message to mHandler. mHandler runs on the thread that built the listener:
 * it closes the progress dialog, shows an alert, and on success keeps the reply for getReply.
 */
package com.talrilio.tsd.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.talrilio.tsd.android.function.CryptDES;
import com.talrilio.tsd.android.function.FUNCTION;
import com.talrilio.tsd.android.meta.Constant;
import com.talrilio.tsd.android.transport.WebServiceCaller;

import java.util.LinkedHashMap;

public class LogDialogListener implements DialogInterface.OnClickListener {
	private final Activity parent;
	private EditText et;
	View LogDialogView = null;
	
    private ProgressDialog progressDialog = null;
    private Thread Thd_Server;
    private String xmlStr;
	private String errMsg;
	/**
	 * Set by the worker thread and read by mHandler, which resets it to false after every reply so
	 * the next submission starts from a clean state.
	 */
	private boolean ConnectFailure;
	/**
	 * Becomes null when the dialog is dismissed or submitted empty, and holds the full server
	 * reply only after a successful update.
	 */
	private String replystr;
	public LogDialogListener(View inDialogView, Activity act) {
		LogDialogView = inDialogView;
		parent = act;
		// Looked up once, so the inflated dialog view must contain R.id.logedit.
		et = (EditText) LogDialogView.findViewById(R.id.logedit);
	}

	public String getText() {
		return et.getText().toString();
	}
	 /**
	  * Returns a localized message array, which callers index by UserDTO.getLanguage().
	  */
	 private String[] getStringArray(int rid) {
    	 return(this.parent.getResources().getStringArray(rid));
     }
	  public String getReply() {
		    return replystr;
	  }
	  
	public void setText(String text) {
		et.setText(text);
		// Puts the cursor after the last character.
		et.setSelection(et.length());
	}
	

    private void setWorkLog(String worklog){
    	if (worklog == null)
    		return;
        // Because cancelable is false, the back key cannot close this dialog; only mHandler
        // dismisses it.
        progressDialog = ProgressDialog.show(
                 parent, 
                 "Please wait...", 
                 "Updating...", 
                 true, 
                 false, 
                 new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						Toast.makeText(LogDialogListener.this.parent, "", Toast.LENGTH_SHORT).show(); 
					}
                 });
        // Runs the network call off the calling thread; results travel back through fields, not
        // through the Message.
        Thd_Server = new Thread( new Runnable() {
        @Override
        public void run() {
        	Message Msg;
        	// Request payload: username;log text
        	String str = UserDTO.getUsername() + ";" + worklog;
        	// LinkedHashMap keeps insertion order, so "crypt" is sent before "kaoqxx".
        	String crypt = CryptDES.encrypt_comm(UserDTO.getUsername());            	
        	LinkedHashMap<String, String> map = new LinkedHashMap<String, String>(); 
        	map.put("crypt", crypt);
        	map.put("kaoqxx", str);
        	xmlStr = WebServiceCaller.doCallWebService("", "setWorklog",map);
       		System.out.println("&&&---" + xmlStr);
         	// An empty reply means the server could not be reached
         	if (xmlStr == null || xmlStr.equals("")) {
          	 	ConnectFailure = true;
        		errMsg = getStringArray(R.array.connectfailure)[UserDTO.getLanguage()];             		
        	} else {
        		// The first ';' field decides success: "succ;..." (any case) succeeds, while "no
        		// user" sets errMsg to "no user". A reply with no ';' yields the whole string as
        		// the first field.
        		String[] xmlArray = xmlStr.split(";");
         		if (!xmlArray[0].equalsIgnoreCase("succ")) {
             		ConnectFailure = true;
            		errMsg = xmlArray[0];
         		}
        	}
         	// The fields are written before sendMessage, so mHandler sees them when it handles
         	// SetWORKLOG.
         	Msg = new Message();
         	Msg.what = Constant.SetWORKLOG;
         	mHandler.sendMessage(Msg);
        }
        });
        Thd_Server.start();    		
    }
    
    @Override
    public void onClick(DialogInterface dialog, int buttonid) {
    	String str;
        switch(buttonid) {
          case DialogInterface.BUTTON_POSITIVE:
        	str = getText();
        	// Empty or null text sends nothing and clears the previous reply.
        	if (str!=null && !str.equals("")) {
        		setWorkLog(str);
        	} else { 
        		replystr = null;
        	}
            break;
          case DialogInterface.BUTTON_NEGATIVE:
          // The negative and neutral buttons fall through to the default case and only clear the
          // reply.
          case DialogInterface.BUTTON_NEUTRAL:
          default: 
        		replystr = null;
        }
    }
    
    /**
     * With no Looper argument, the Handler binds to the constructing thread's Looper, so the
     * listener must be built on a thread that has one, such as the UI thread.
     */
    private Handler mHandler = new Handler() {
   	 @Override
   	 	public void handleMessage(Message msg) {
          switch (msg.what) {
		           case Constant.SetWORKLOG:
		        	    // The check avoids dismissing a dialog that is already gone.
		        	    if(progressDialog.isShowing()){
		        	        progressDialog.dismiss();
		        	    }
		         	 	if (ConnectFailure) {
			 	 			FUNCTION.AlertWindow(parent, errMsg);
		         	 	} else {
			 	 			replystr = xmlStr;
			 	 			FUNCTION.AlertWindow(parent, "Update Logs Successfully!");  	 
		
		         	 	}
		        		ConnectFailure = false;	    
     		           break;
   	               default:
                     break;
      	      }
        }
    };
}
