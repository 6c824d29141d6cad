/*
 * Handles incoming Google Cloud Messaging intents on the IntentService worker thread and turns
 * data messages into notifications. Send-error and deleted-message types are only logged. Message
 * types go to sendNotification, which reads title, text, image URL and badge count from the extras
 * into a NotiData. It then builds a notification that opens GameActivity and, when an image URL is
 * given, downloads and decodes the picture synchronously into a big-picture style. Each
 * notification gets an id from the current time, so pushes do not replace one another. The compat
 * builder is used below Jelly Bean, and the platform builder from Jelly Bean on.
 */
package com.valmenix.Library;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.valmenix.rainyday3.GameActivity;
import com.valmenix.rainyday3.R;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class GcmIntentService extends IntentService
{
    private static final String TAG = "Google Cloud Message Service";
    @SuppressWarnings("unused")
    static final String PREF_PUSH_TIME = "push_time";
    /**
     * 5 * 60 * 1000 = 300000 milliseconds, which is five minutes.
     */
    static final long PUSH_TIME = 5 * 60 * 1000;
    
    /**
     * Replaced on every push. IntentService handles intents one at a time on a single worker
     * thread, so two pushes never use it at once.
     */
    private NotiData _data = null;
    
    public GcmIntentService()
    {
        super("GcmIntentService");
    }
    
    /**
     * Intents with empty extras are ignored, and message types other than the three checked fall
     * through with no action.
     */
    @Override
    protected void onHandleIntent(Intent intent) 
    {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        
        String messageType = gcm.getMessageType(intent);
        
        if (!extras.isEmpty()) 
        { 
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) 
            {
                System.out.println("MOC CGM Send error : " + extras.toString());
            } 
            else if(GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) 
            {
                System.out.println("MOC CGM Deleted messages on server : " + extras.toString());
            }
            else if(GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType))
            {
                System.out.println("Push : " + extras.toString());
                sendNotification(intent);
            }
        }
    }
    
    /**
     * The extra keys are those of the push payload. getStringExtra returns null for an absent key,
     * so _title, _text, _imageURL and _sound can end up null despite their empty defaults.
     */
    private class NotiData
    {
        int _badge = 0;
        public String _title          = "";
        public String _text           = "";
        public int    _titleColor     = Color.WHITE;
        public int    _textColor      = Color.WHITE;
        public String _sound          = "";
        public String _imageURL       = "";
        
        public NotiData(Intent intent)
        {
            
            if(intent != null)
            {
                _title = intent.getStringExtra("fttbar");
                _text = intent.getStringExtra("alert");
                _imageURL = intent.getStringExtra("fttimagesrc");
                _sound = intent.getStringExtra("sound");
                // The badge count defaults to 0 when the payload carries no "badge" extra.
                _badge = intent.getIntExtra("badge", 0);
            }
            else
            {
                Log.e(TAG, "intent is null");
            }
        }
    }
    
    /**
     * Returns false, so both branches of sendNotification always fall through to the standard
     * builder.
     */
    @SuppressLint({ "NewApi", "SimpleDateFormat"})
    private boolean CustomNotification(NotiData dataItem, PendingIntent intention, long notiID)
    {
        return false;
    }
    
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void sendNotification(Intent intent) 
    {
        if(intent != null)
        {
            System.out.println("intent : " + intent.toString());
            _data = new NotiData(intent);
            
            // Build.VERSION.SDK is the API level as decimal text and is parsed here to compare
            // with version codes. For example, "15" becomes 15, which is below JELLY_BEAN (16), so
            // the compat branch runs.
            int currentapiVersion = Integer.parseInt(Build.VERSION.SDK);
            // The millisecond time serves as the notification id. The int cast at notify keeps
            // only its low 32 bits, so the id may be negative, but pushes at different
            // milliseconds within a 2^32 ms span still get different ids.
            long notiID = System.currentTimeMillis();
                
            NotificationManager notiManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            // Request code 0 with FLAG_UPDATE_CURRENT makes every push share one PendingIntent to
            // GameActivity, updated in place.
            PendingIntent intention = PendingIntent.getActivity(this, 0, new Intent(this, GameActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
            
            if (currentapiVersion < Build.VERSION_CODES.JELLY_BEAN)
            {
                if (false == CustomNotification(_data, intention, notiID) )
                {
                    NotificationCompat.Builder iBuilder = new NotificationCompat.Builder(this);
                    iBuilder.setSmallIcon(R.drawable.push_icon);
                    iBuilder.setTicker(_data._title);
                    // setNumber shows the payload's badge count on the notification.
                    iBuilder.setNumber(_data._badge);
                    iBuilder.setContentTitle(_data._title);
                    iBuilder.setContentText(_data._text);
                    iBuilder.setAutoCancel(true);
                    iBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                    iBuilder.setContentIntent(intention);
                    
                    // Set Image
                    if(_data._imageURL != null)
                    {
                        if(_data._imageURL.length() > 0)
                        {
                            URL mURL = null;
                            Bitmap useBitmap = null;
                            
                            try 
                            {
                                // The download blocks, but onHandleIntent runs on the service's
                                // worker thread, so the main thread is not stalled.
                                mURL = new URL(_data._imageURL);
                                URLConnection urlConnection = mURL.openConnection();
                                urlConnection.connect();
                                
                                InputStream conIn = new BufferedInputStream(urlConnection.getInputStream());
                                // decodeStream returns null for data it cannot decode, and the
                                // null check below then leaves the plain style in place.
                                useBitmap = BitmapFactory.decodeStream(conIn);
                                conIn.close();
                            } 
                            catch (Exception e) 
                            {
                                Log.e(TAG, e.toString());
                            }
                    
                            if(useBitmap != null)
                            {
                                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                                
                                bigPictureStyle.setBigContentTitle(_data._title); 
                                bigPictureStyle.setSummaryText(_data._text); 
                                bigPictureStyle.bigPicture(useBitmap);
                    
                                iBuilder.setStyle(bigPictureStyle);
                            }
                        }   
                    }
                    
                    // Posts under the truncated time id; auto-cancel clears the notification when
                    // tapped.
                    notiManager.notify((int)notiID, iBuilder.build());
                }
            }
            else
            {
                // From Jelly Bean on, the platform Notification.BigPictureStyle is available, so
                // the framework builder is used instead of the compat one.
                if (false == CustomNotification(_data, intention, notiID) )
                {
                    Notification.Builder iBuilder = new Notification.Builder(this);
                    iBuilder.setSmallIcon(R.drawable.push_icon);
                    iBuilder.setTicker(_data._title);
                    iBuilder.setNumber(_data._badge);
                    iBuilder.setContentTitle(_data._title);
                    iBuilder.setContentText(_data._text);
                    iBuilder.setAutoCancel(true);
                    iBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                    iBuilder.setContentIntent(intention);
                    
                    // Set Image
                    if(_data._imageURL != null)
                    {
                        if(_data._imageURL.length() > 0)
                        {
                            URL mURL = null;
                            Bitmap useBitmap = null;
                            
                            try 
                            {
                                mURL = new URL(_data._imageURL);
                                URLConnection urlConnection = mURL.openConnection();
                                urlConnection.connect();
                                
                                InputStream conIn = new BufferedInputStream(urlConnection.getInputStream());
                                useBitmap = BitmapFactory.decodeStream(conIn);
                                conIn.close();
                            } 
                            catch (Exception e) 
                            {
                                Log.e(TAG, e.toString());
                            }
                    
                            if(useBitmap != null)
                            {
                                Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle(iBuilder);
                                
                                bigPictureStyle.setBigContentTitle(_data._title); 
                                bigPictureStyle.setSummaryText(_data._text); 
                                bigPictureStyle.bigPicture(useBitmap);
                                // The expanded view's large icon is the app's push icon decoded
                                // from resources, shown alongside the downloaded picture.
                                bigPictureStyle.bigLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.push_icon));
                    
                                iBuilder.setStyle(bigPictureStyle);
                            }
                        }
                    }
                    
                    // Same id scheme as the compat branch: the millisecond time cast to int.
                    notiManager.notify((int)notiID, iBuilder.build());
                }
            }
        }
    }

}
