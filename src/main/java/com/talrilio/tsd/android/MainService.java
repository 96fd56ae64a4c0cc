/*
 * Runs as a foreground service that holds a partial wake lock and polls the "getWfStepTimeLimit"
 * web service on a background thread. onCreate acquires the lock and finds startForeground and
 * stopForeground by reflection. It then shows a launcher notification, puts the service in the
 * foreground and starts ServiceBinder's polling task. onStart and onStartCommand store the uid and
 * name from the start intent in static fields that each poll reads. When a reply contains "succ",
 * showNotification posts its second field. onDestroy releases the lock, cancels the count
 * notification and shuts the executor down.
 */
package com.talrilio.tsd.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;

import com.talrilio.tsd.android.transport.WebServiceCaller;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MainService extends Service{

	private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	/**
	 * Id of the count notification posted by showNotification and cancelled in onDestroy.
	 */
	public static final int NOTICE_NOTI_ID = 557078136;
	private PowerManager.WakeLock wakeLock;
	
	 private NotificationManager mNM;
	 /**
	  * Id of the foreground notification posted in onCreate.
	  */
	 private int notificationID = 169;
	
	/**
	 * Both stay null when reflection cannot find the methods, which sends the compat wrappers to
	 * their fallback branch.
	 */
	private Method mStartForeground;
	private Method mStopForeground;
	/**
	 * Argument arrays reused on every reflective call.
	 */
	private Object[] mStartForegroundArgs = new Object[2];
	private Object[] mStopForegroundArgs = new Object[1];
	
	// one hour
	private static final int            CHECK_INTERVAL        = 1000 * 60 * 60;
	private ServiceBinder serviceBinder;
	/**
	 * Static so the polling thread reads the latest uid; it stays "" until a start intent supplies
	 * one.
	 */
	private static String struid = "";
	private static String strname = "";
	private static String xmlStr = "";

	public class ServiceBinder extends Binder  {
		private ThreadPoolExecutor executor;
		public void getWfStepTimeLimit(){
			// Core 1, max 5, a queue of 3, and DiscardOldestPolicy, which drops the oldest queued
			// task when full. One task is submitted, so it runs on the single core thread.
			executor = new ThreadPoolExecutor(1, 5, 2, TimeUnit.HOURS,
					new ArrayBlockingQueue<Runnable>(3), new ThreadPoolExecutor.DiscardOldestPolicy());
			executor.execute(checkTimeLimitTask);
		}
		private Runnable checkTimeLimitTask = new Runnable() {
			public void run() {
				LinkedHashMap<String, String> xmlparmap = new LinkedHashMap<String, String>();
				// shutdownNow interrupts the sleep; the exception is swallowed, and the loop ends
				// because the executor is then terminating.
				while(!executor.isTerminating()){
					try {
						xmlparmap.clear();
						xmlStr = "";
						String uid = struid;
						LogUtil.LogOut("========"+uid);
						xmlparmap.put("uid", uid);
						xmlStr = WebServiceCaller.doCallWebService("", "getWfStepTimeLimit",xmlparmap);
						System.out.println("xmlStr------"+xmlStr);
						// Any reply containing "succ" counts as success, and field [1] is the
						// count: "succ;3" passes "3". A reply without a second field throws, and
						// the catch logs it.
						if(xmlStr.indexOf("succ")>-1){
							String result = xmlStr.split(";")[1];
							showNotification(result);
						}
					} catch (Exception e) {
						LogUtil.LogOut("ThreadPoolExecutor error:"+e.toString());
					}
		        	try {
		        		// Waits an hour after both successful and failed polls.
		        		Thread.sleep(CHECK_INTERVAL);
					} catch (InterruptedException e) {
					}
				}
			}
		};

		  public void Exit() {
			  executor.shutdownNow();
		  }
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means clients cannot bind; the service is only started.
		return null;
	}

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.LogOut("=========onCreate");
        PowerManager powermanager;  
        powermanager = (PowerManager) this.getApplicationContext()  
                .getSystemService(Context.POWER_SERVICE);  
  
        // Keeps the CPU running with the screen off for the service's lifetime, until onDestroy
        // releases it.
        wakeLock = powermanager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,  
                "com.talrilio.tsd.android.MainService");  
        wakeLock.acquire();  
        mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        try {
            // getMethod matches public methods by name and parameter types; if either is missing,
            // both handles become null.
            mStartForeground = MainService.class.getMethod("startForeground",
                mStartForegroundSignature);
            mStopForeground = MainService.class.getMethod("stopForeground",
                mStopForegroundSignature);
        } catch (NoSuchMethodException e) {
            mStopForeground = mStartForeground = null;        
        }
		Notification notification = new Notification(R.drawable.mainlogo,
					getString(R.string.servicestart), System.currentTimeMillis());
		   Intent _intent = new Intent(Intent.ACTION_MAIN);   
		   _intent.addCategory(Intent.CATEGORY_LAUNCHER);   
		   // Tapping the notification opens this package's ContextMenu activity.
		   // RESET_TASK_IF_NEEDED brings an existing task forward instead of stacking a new one.
		   _intent.setComponent(new ComponentName(this.getPackageName(),    
		   this.getPackageName() + ".ContextMenu" )); 
		   _intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);   
		   
		PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0,   
				 _intent, 0);   
		   
		notification.setLatestEventInfo(this, getString(R.string.app_Title),   
				 getString(R.string.servicestart), contentIntent); 
		// Foreground state lowers the chance that the system kills the service while it polls.
		startForegroundCompat(notificationID, notification);
		serviceBinder = new ServiceBinder();
		serviceBinder.getWfStepTimeLimit();
    }

	@SuppressWarnings("rawtypes")
	private static final Class[] mStartForegroundSignature = new Class[] {
	        int.class, Notification.class};
	@SuppressWarnings("rawtypes")
	private static final Class[] mStopForegroundSignature = new Class[] {
	    boolean.class};
	
	private void startForegroundCompat(int id, Notification notification) {
	    // If we have the new startForeground API, then use it.
	    if (mStartForeground != null) {
	        mStartForegroundArgs[0] = Integer.valueOf(id);
	        mStartForegroundArgs[1] = notification;
	        try {
	            // Invocation errors are only printed; the method still returns without trying the
	            // fallback.
	            mStartForeground.invoke(this, mStartForegroundArgs);
	        } catch (IllegalArgumentException e) {
	            // Should not happen.
	            e.printStackTrace();
	        } catch (IllegalAccessException e) {
	            // Should not happen.
	            e.printStackTrace();
	        } catch (InvocationTargetException e) {
	            // Should not happen.
	            e.printStackTrace();
	        }
	        return;
	    }

	    // Fall back on the old API.
	    stopForeground(true);
	    // Posting under the same id shows the notification even though the service is not
	    // foreground.
	    mNM.notify(id, notification);
	}	

    /** This is a wrapper around the new stopForeground method, using the older
     * APIs if it is not available. */
    private void stopForegroundCompat(int id) {
        // If we have the new stopForeground API, then use it.
        if (mStopForeground != null) {
            // TRUE also removes the foreground notification.
            mStopForegroundArgs[0] = Boolean.TRUE;
            try {
                mStopForeground.invoke(this, mStopForegroundArgs);
            } catch (IllegalArgumentException e) {
                // Should not happen.
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                // Should not happen.
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                // Should not happen.
                e.printStackTrace();
            }
            return;
        }

        // Fall back on the old API.  Note to cancel BEFORE changing the
        // foreground state, since we could be killed at that point.
        mNM.cancel(id);
        stopForeground(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting the lock to null after release prevents a second release.
        if(wakeLock!=null){
	        wakeLock.release();
	        wakeLock = null;
        }
        mNM.cancel(NOTICE_NOTI_ID);
		// Stops the polling loop by interrupting its thread.
		serviceBinder.Exit();
		serviceBinder = null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        if (intent != null) {
    		struid = intent.getStringExtra("uid");
    		strname = intent.getStringExtra("name");
        }
        super.onStart(intent, startId);
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
    		struid = intent.getStringExtra("uid");
    		strname = intent.getStringExtra("name");
        }
        // If the system kills the service, it restarts it and redelivers the last intent, so uid
        // and name are restored.
        return START_REDELIVER_INTENT;
    }
     
    public void showNotification(String strNotifyCount){
        int icon = R.drawable.stat_notify_chat;
        // An empty count posts nothing.
        if(!strNotifyCount.equals("")){
	        String tickerText = this.getString(R.string.str_have_notify);
	        String title = "【"+this.getString(R.string.str_have_notify)+"】";
	        String content = title + strNotifyCount;
	    
	        Notification notification = new Notification(icon, tickerText, System.currentTimeMillis());
	        // Every post replaces the earlier one with the same id. FLAG_INSISTENT repeats the
	        // sound until the notification is cancelled, and FLAG_AUTO_CANCEL clears it on tap.
	        notification.defaults |= Notification.DEFAULT_SOUND;
	        notification.defaults |= Notification.DEFAULT_VIBRATE;     
	        notification.flags |= Notification.FLAG_AUTO_CANCEL;
	        notification.flags |= Notification.FLAG_INSISTENT;
		    notification.setLatestEventInfo(this, "", content, null);
		    mNM.notify(NOTICE_NOTI_ID, notification);
        }
    }
    
}
