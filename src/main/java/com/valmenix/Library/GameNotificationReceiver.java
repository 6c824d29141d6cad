/*
 * Receives the alarm broadcasts scheduled by GameNotificationManager and turns each one into a
 * status-bar notification that opens the app's GameActivity. The id and message come from the
 * intent extras, so an alarm with number n replaces any shown notification with id n.
 */
package com.valmenix.Library;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.valmenix.rainyday3.R;

public class GameNotificationReceiver extends BroadcastReceiver
{
    @SuppressLint({ "NewApi", "SimpleDateFormat"})
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onReceive(Context context, Intent intent)
    {
        final String appName  = context.getString(R.string.app_name);
        Bundle bundle = intent.getExtras();
        
        {
            String message = bundle.getString(GameNotificationManager.INTENT_MESSAGE);
            int notiID = bundle.getInt(GameNotificationManager.INTENT_ID);
        
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            try 
            {   
                // GameActivity is looked up by name inside the app's own package. A missing class
                // throws ClassNotFoundException, which the catch below logs, and no notification
                // is posted.
                PendingIntent intention = PendingIntent.getActivity(context, 0, new Intent(context,Class.forName(context.getPackageName() + ".GameActivity")), PendingIntent.FLAG_UPDATE_CURRENT);
                if (message != null && intention != null)
                {
                    // Only API levels above Honeycomb build a notification; on Honeycomb or older,
                    // nothing is posted.
                    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) //newer than honeycomb 3.0
                    {
                        Notification.Builder iBuilder = new Notification.Builder(context);
                        iBuilder.setSmallIcon(R.drawable.push_icon);
                        iBuilder.setTicker(appName);
                        iBuilder.setContentTitle(appName);
                        iBuilder.setContentText(message);
                        // Auto-cancel removes the notification once it is tapped and GameActivity
                        // opens.
                        iBuilder.setAutoCancel(true);
                        iBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                        iBuilder.setContentIntent(intention);
                         
                        // Using the alarm's number as the id lets
                        // GameNotificationManager.InitLocalNotification cancel this notification
                        // by the same number.
                        nm.notify(notiID, iBuilder.getNotification());
                    }
                }
            } 
            catch (Exception e) 
            {
                System.out.println(e.toString());
            }
        }
    }
}
