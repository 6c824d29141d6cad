/*
 * Schedules and cancels local notifications through AlarmManager. Unless it is built in local-only
 * mode, it also gets a Google Cloud Messaging registration id and passes it to native code.
 * Scheduled alarms are numbered from 0 up to _notiCount - 1. Pause saves that count to the
 * "Notification" preferences, and Resume reads it back, cancels every alarm and shown notification
 * with those numbers, and resets the count to zero. Each alarm fires a broadcast to
 * GameNotificationReceiver carrying the id and message extras. The registration id is cached in
 * preferences named after GameActivity and sent to native code together with the app's version
 * name.
 */
package com.valmenix.Library;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.valmenix.rainyday3.GameActivity;

import java.io.IOException;
import java.util.Calendar;

public class GameNotificationManager
{
    /**
     * Sender id handed to GoogleCloudMessaging.register when no cached registration id exists.
     */
    private static final String SENDER_ID            = "YOUR_GCM_SENDER_ID";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    public static final String INTENT_ACTION = "valmenix.intent.action.LOCAL_NOTIFICATION";
    public static final  String LOCAL_NOTIFICATION_FILE_NAME = "noti.info";
    /**
     * INTENT_ID and INTENT_MESSAGE are the Bundle keys that GameNotificationReceiver reads back
     * when an alarm fires.
     */
    public static final String INTENT_ID = "id";
    public static final String INTENT_MESSAGE = "message";
    
    private static final String PROPERTY_REG_ID      = "gcm_reg";
    /**
     * Holds the number of the next alarm and the count of alarms scheduled since the last reset.
     * It doubles as the next request code and notification id, so alarms 0 to n-1 stay distinct
     * PendingIntents.
     */
    public int _notiCount = 0;
    private GoogleCloudMessaging _gcm;
    private String               _regId;
    
    public Activity _activity;

    /**
     * Cancels earlier alarms first. In non-local mode it then resolves GCM registration: a cached
     * id is sent straight to native code, and an empty one starts background registration.
     * nativeNotificationManagerInit runs last in both modes, even when Play Services are missing.
     */
    public GameNotificationManager(Activity activity, boolean serviceLocal)
    {
        _activity = activity;
        
        //Initialize Local Notification
        InitLocalNotification();
        
        if (serviceLocal == false) 
        {
            if (checkPlayServices()) 
            {
                _gcm = GoogleCloudMessaging.getInstance(_activity);
                _regId = getRegistrationId(_activity);
                
                if (TextUtils.isEmpty(_regId))
                    registerInBackground();
                else
                    sendRegistrationIdToBackend();
            } 
            else 
            {
                System.out.println("No valid Google Play Services APK found.");
            }    
        }
        
        nativeNotificationManagerInit();
    }
    
    /**
     * Reads the saved count, then cancels the alarm and the shown notification for each number
     * below it. A PendingIntent is matched by request code and intent, not by extras, so a bare
     * intent to the receiver is enough to find each one. Resetting the count to zero makes new
     * alarms reuse numbers from 0.
     */
    public void InitLocalNotification()
    {
        //Load Count
        LoadNotification();
        
        // Intent for BroadcastReceiver
        Intent intent = new Intent(_activity.getApplicationContext(), GameNotificationReceiver.class);
        AlarmManager alarmManager = (AlarmManager) _activity.getSystemService(Context.ALARM_SERVICE);
        
        // Delete All Alarm
        for(int i = 0; i < _notiCount ; ++i)
        {
            // A failure on one number is logged and the loop goes on to the next, so one bad entry
            // does not stop the remaining cancels.
            try
            {
                PendingIntent sender = PendingIntent.getBroadcast(_activity.getApplicationContext(), i, intent, 0);
                alarmManager.cancel(sender);
                
                NotificationManager notiManager = (NotificationManager)_activity.getSystemService(Context.NOTIFICATION_SERVICE);
                notiManager.cancel(i); 
            }
            catch ( Exception e)
            {
                System.out.println("AlarmManager update was not canceled. " + e.toString());
            }
        }
        
        _notiCount = 0;
    }
    
    /**
	* Registers a local notification with the Alarm Manager
	* text : Notification message
	* sec : Delay in seconds
	*/
    public void SetLocalNotification(String text,int sec)
    {
        System.out.println("Set Noti : " + text + "(" +sec + ")");
        
        Intent intent = new Intent(_activity.getApplicationContext(), GameNotificationReceiver.class);
        Bundle bundle = new Bundle();
        // The current count becomes both the notification id read by the receiver and the
        // PendingIntent request code. Because of this, each call gets its own alarm instead of
        // replacing the previous one.
        bundle.putInt(INTENT_ID, _notiCount);
        bundle.putString(INTENT_MESSAGE, text);
        intent.putExtras(bundle);
        
        // Alarm Manager to register
        PendingIntent sender = PendingIntent.getBroadcast(_activity.getApplicationContext(), _notiCount,intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The fire time is now plus sec seconds of wall-clock time. For example, sec = 3600
        // schedules the broadcast an hour ahead, and RTC_WAKEUP wakes the device for it.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND,sec);
        
        AlarmManager alarmManager = (AlarmManager) _activity.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
        
        // The count is incremented only after scheduling, so after three calls the ids used are 0,
        // 1 and 2 and the count is 3.
        _notiCount++;
    }
    
    /**
     * Persists the count so the next InitLocalNotification knows how many numbers to cancel.
     * commit writes synchronously before returning.
     */
    public void SaveNotification()
    {
        SharedPreferences pref =  _activity.getSharedPreferences("Notification", Context.MODE_PRIVATE);
 		SharedPreferences.Editor edit = pref.edit();
 		
 		edit.putInt("Local", _notiCount);
 		edit.commit();
    }
    
    private void LoadNotification()
    {
        SharedPreferences pref =  _activity.getSharedPreferences("Notification", Context.MODE_PRIVATE);
		// Defaults to 0 when nothing was saved, so on a first run the cancel loop does nothing.
		_notiCount = pref.getInt("Local", 0);
    }
    
    /**
     * Returns true only when Play Services report SUCCESS. For a recoverable error it shows the
     * resolution dialog and still returns false, so registration is skipped for this instance.
     */
    private boolean checkPlayServices() 
    {
        boolean result = false;
        
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(_activity);
        if (resultCode != ConnectionResult.SUCCESS) 
        {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) 
            {
                GooglePlayServicesUtil.getErrorDialog(resultCode, _activity, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } 
            else 
            {
                System.out.println("Google Play Messaging Error : This device is not supported.");
            }
        }
        else
        {
            result = true;
        }
        
        return result;
    }
    
    /**
     * Returns the cached registration id, or an empty string when none is stored; an empty result
     * makes the constructor register in the background.
     */
    private String getRegistrationId(Context context) 
    {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        
        if (registrationId.isEmpty()) 
        {
            System.out.println("Google Play Message Error : Registration not found.");
            return "";
        }

        return registrationId;
    }
    
    private SharedPreferences getGCMPreferences(Context context) 
    {
        return _activity.getSharedPreferences(GameActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    }
    
    /**
     * Returns the installed versionCode and turns a missing package into an unchecked
     * RuntimeException.
     */
    private int getAppVersion(Context context) 
    {
        try 
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
            
        } 
        catch (PackageManager.NameNotFoundException e) 
        {
            throw new RuntimeException("Could not get package name : " + e);
        }
    }

    /**
     * Runs the blocking register call on an AsyncTask worker thread. On success it forwards the id
     * to native code and then caches it. An IOException skips both steps, so nothing is cached and
     * the next construction tries again.
     */
    private void registerInBackground()
    {
        new AsyncTask<Void, Void, String>() 
        {
            @Override
            protected String doInBackground(Void... params) 
            {
                String msg = "";

                try 
                {
                    if (_gcm == null) 
                    {
                        _gcm = GoogleCloudMessaging.getInstance(_activity);
                    }
                    _regId = _gcm.register(SENDER_ID);
                    System.out.println("Device registered, registration ID=" + _regId);

                    sendRegistrationIdToBackend();
                    storeRegistrationId(_activity, _regId);
                } 
                catch (IOException ex) 
                {
                    System.out.println("Google Play Message Error : " + ex.getMessage());
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) 
            {
                System.out.println("Google Play Message Error : " + msg);
            }
        }.execute(null, null, null);
    }
    
    /**
     * Hands the current _regId and the versionName to native code; if the package lookup fails,
     * the version stays an empty string. It is reached from the constructor on the calling thread
     * or from the background task's worker thread.
     */
    private void sendRegistrationIdToBackend()
    {
        String version = "";
        
        try 
        {
            PackageInfo pInfo = _activity.getPackageManager().getPackageInfo(_activity.getPackageName(), 0);
            version = pInfo.versionName;
        } 
        catch (PackageManager.NameNotFoundException e) 
        {
        }
        
        nativeNotificationManagerData(_regId, version);
    }
    
    /**
     * Caches the id under PROPERTY_REG_ID, so later constructions find it and skip registration.
     */
    private void storeRegistrationId(Context context, String regId) 
    {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        System.out.println("Saving regId on app version" + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.commit();
    }
    
    /**
     * Resume and Pause work as a pair: Pause saves the count, and Resume cancels every alarm
     * numbered below it and restarts numbering at 0.
     */
    public void Resume()
    {
        InitLocalNotification();
    }
    
    public void Pause()
    {
        SaveNotification();
    }
    
    /**
     * These are implemented in a native library that must already be loaded when they are called;
     * otherwise the JVM throws UnsatisfiedLinkError.
     */
    private native void nativeNotificationManagerInit();
    private native void nativeNotificationManagerData(String regId, String version);
    
}
