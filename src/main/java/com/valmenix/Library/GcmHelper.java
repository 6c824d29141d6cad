/*
 * Gets a Google Cloud Messaging registration id when constructed with an activity and passes it to
 * native code through nativeSetPushToken. A cached id, kept in the preferences file named after
 * GameActivity, is reused only if the app version code saved with it matches the installed one.
 * Otherwise, or when no id is cached, registration runs on an AsyncTask worker thread, and the
 * result is cached with the current version before being sent to native code. When Play Services
 * are unavailable, only a log line or the resolution dialog results.
 */
package com.valmenix.Library;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.valmenix.rainyday3.GameActivity;

import java.io.IOException;

public class GcmHelper 
{
    protected static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    protected static final String TAG = "Google Cloud Messaging Helper";
    /**
     * Preference key under which the registration id string is cached.
     */
    protected static final String PROPERTY_REG_ID = "com.ftt.plantswar2gl";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    
    protected GoogleCloudMessaging _gcm;
    protected Activity _activity;
    protected String _regId;  
    
    /**
     * Sends a valid cached id to native code right away. An empty result, meaning none cached or
     * the version changed, starts background registration instead.
     */
    public GcmHelper(Activity act)
    {
        _activity = act;
        
        if (checkPlayServices()) 
        {
            _gcm = GoogleCloudMessaging.getInstance(_activity);
            _regId = getRegistrationId();
            
            if (TextUtils.isEmpty(_regId))
                registerInBackground();
            else
                sendRegistrationIdToBackend();
        }
        else 
        {
            Log.i(TAG, "No valid Google Play Services APK found.");
        }
    }
    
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
                Log.i("GameActivity", "This device is not supported.");
            }
        }
        else
        {
            result = true;
        }
        
        return result;
    }
    
    /**
     * Returns an empty string when no id is cached or when the stored version differs from the
     * installed one; either case makes the constructor register again.
     */
    private String getRegistrationId() 
    {
        final SharedPreferences prefs = getGCMPreferences(_activity);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        
        if (registrationId.isEmpty()) 
        {
            Log.i(TAG, "Registration not found.");
            return "";
        }

        // The version is stored under a key that is the version code's own decimal text; for
        // versionCode 12, key "12" holds 12. After an upgrade to 13, key "13" is absent, the
        // MIN_VALUE default never equals 13, and registration repeats.
        int registeredVersion = prefs.getInt(String.valueOf(getAppVersion()), Integer.MIN_VALUE);
        int currentVersion = getAppVersion(_activity);
        if (registeredVersion != currentVersion) 
        {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }
    
    private SharedPreferences getGCMPreferences(Context context) 
    {
        return _activity.getSharedPreferences(GameActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    }
    
    /**
     * Static lookup of the installed versionCode from any Context; a missing package becomes a
     * RuntimeException.
     */
    private static int getAppVersion(Context context) 
    {
        try 
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
            
        } 
        catch (PackageManager.NameNotFoundException e) 
        {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
    
    /**
     * The blocking register call runs off the main thread. The id is cached before it is sent to
     * native code. onPostExecute logs either the success line or the IOException message on the
     * main thread.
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
                        _gcm = GoogleCloudMessaging.getInstance(_activity.getApplicationContext());
                    }
                    
                    _regId = _gcm.register(SENDER_ID);
                    msg = "Device registered, registration ID=" + _regId;

                    storeRegistrationId(_regId);
                    sendRegistrationIdToBackend();  
                } 
                catch (IOException ex) 
                {
                    // On failure nothing is cached, so the next construction attempts registration
                    // again.
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) 
            {
                Log.i(TAG, msg);
            }
        }.execute(null, null, null);
    }
    
    /**
     * May run on the constructor's thread or on the AsyncTask worker thread, so the native side
     * receives the token from either.
     */
    private void sendRegistrationIdToBackend()
    {
        nativeSetPushToken(_regId);
    }
    
    /**
     * Writes the id and the current version code together, which is the pair that
     * getRegistrationId later compares.
     */
    private void storeRegistrationId(String regId) 
    {
        final SharedPreferences prefs = getGCMPreferences(_activity);
        int appVersion = getAppVersion(_activity);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(String.valueOf(getAppVersion()), appVersion);
        editor.commit();
    }
    
    /**
     * Same versionCode lookup as the static overload, taken from _activity.
     */
    private int getAppVersion() 
    {
        try {
            PackageInfo packageInfo = _activity.getPackageManager().getPackageInfo(_activity.getPackageName(), 0);
            return packageInfo.versionCode;
        } 
        catch (PackageManager.NameNotFoundException e)
        {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
    
    /**
     * Implemented in a native library that must already be loaded when it is called, or the JVM
     * throws UnsatisfiedLinkError.
     */
    private native void nativeSetPushToken(String token);
}
