/*
 * Tests the game's notification code under Robolectric: local alarms set through
 * GameNotificationManager and fired into GameNotificationReceiver, GCM registration and token
 * reuse, and push messages handled by GcmIntentService. The tests find out what the code did by
 * reading the shadow alarm and notification managers and SharedPreferences. Native calls are
 * compared as strings of the form name(arg, arg). Each test starts from the activity that
 * GameHarness gives, so state left by launch, such as a stored registration id or token, is
 * checked first and the later steps build on it.
 */
package com.valmenix.Library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.sun.net.httpserver.HttpServer;
import com.valmenix.nativegame.NativeGame;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystem;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;

public class NotificationTest extends GameHarness {
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * GCM data lives in the activity's "GameActivity" preferences file, and both GCM tests read it
     * from there.
     */
    private SharedPreferences gcmPreferences() {
        return activity.getSharedPreferences("GameActivity", Context.MODE_PRIVATE);
    }

    @Test
    public void localNotificationsAreScheduledShownAndClearedOnRestart() throws Exception {
        GameNotificationManager manager = activity._notificationManager;
        // Read before scheduling, because each trigger time must equal this value plus its delay
        // exactly; the test relies on the clock not moving in between.
        long now = ShadowSystem.currentTimeMillis();
        manager.SetLocalNotification("Come back", 60);
        manager.SetLocalNotification("Gems are ready", 3600);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(2, scheduled.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
            Bundle extras = shadowOf(alarm.operation).getSavedIntent().getExtras();
            // The first notification gets id 0 and so 60 s = 60000 ms; the other one is the
            // second, at 3600 s = 3600000 ms.
            long delay = extras.getInt("id") == 0 ? 60000 : 3600000;
            assertEquals(now + delay, alarm.triggerAtTime);
            // Fires the pending broadcast as the alarm would; the receiver only runs once the
            // looper is idled below.
            alarm.operation.send();
        }
        idle();
        // Notification ids follow the alarm ids, so id 1 is the second message; its title is the
        // fixed "Game", not text from the call.
        Notification shown = notifications().getNotification(1);
        assertEquals("Game", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Gems are ready", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(2, notifications().size());

        controller.pause();
        // On pause, the count of scheduled local notifications, here 2, is saved under "Local" in
        // the "Notification" preferences.
        assertEquals(2, activity.getSharedPreferences("Notification", 0).getInt("Local", 0));
        controller.resume();
        // Resume cancels the alarms and the posted notifications and resets the counter to 0.
        assertEquals(0, alarms().getScheduledAlarms().size());
        assertEquals(0, notifications().size());
        assertEquals(0, manager._notiCount);
        manager.SetLocalNotification("Daily reward", 60);
        // The scheduled intent carries the text in the "message" extra, which the receiver needs
        // (see the next test).
        assertEquals("Daily reward", shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent().getStringExtra("message"));
    }

    @Test
    public void alarmWithoutMessagePostsNothing() {
        // An alarm intent with an id but no "message" extra must post nothing.
        new GameNotificationReceiver().onReceive(activity, new Intent().putExtra("id", 5));
        assertEquals(0, notifications().size());
    }

    @Test
    public void gcmRegistersOnceAndSendsTheStoredId() {
        // Launch has already registered: the stored id begins with the sender-id placeholder, and
        // "1.0" is the version string sent with it.
        String id = gcmPreferences().getString("gcm_reg", "");
        assertTrue(id.startsWith("YOUR_GCM_SENDER_ID:"));
        assertTrue(launchCalls.contains("nativeNotificationManagerData(" + id + ", 1.0)"));

        // A second manager built with false reuses the stored id instead of registering again, and
        // sends the data before init.
        new GameNotificationManager(activity, false);
        assertEquals(Arrays.asList("nativeNotificationManagerData(" + id + ", 1.0)", "nativeNotificationManagerInit()"), calls());

        // Clears the native log and the stored id, so only the calls made by this construction are
        // seen.
        NativeGame.clear();
        gcmPreferences().edit().clear().commit();
        // With true and no stored id, the manager only calls init: it registers nothing and stores
        // no id.
        new GameNotificationManager(activity, true);
        assertEquals(Arrays.asList("nativeNotificationManagerInit()"), calls());
        assertEquals("", gcmPreferences().getString("gcm_reg", ""));
    }

    @Test
    public void gcmHelperReusesItsTokenUntilTheVersionChanges() {
        // The token is stored under the key "com.ftt.plantswar2gl", and after launch the key "1"
        // holds 1.
        String token = gcmPreferences().getString("com.ftt.plantswar2gl", "");
        assertTrue(launchCalls.contains("nativeSetPushToken(" + token + ")"));
        assertEquals(1, gcmPreferences().getInt("1", 0));

        // With the same version code, the stored token is sent again and not renewed.
        new GcmHelper(activity);
        assertEquals(Arrays.asList("nativeSetPushToken(" + token + ")"), calls());

        NativeGame.clear();
        // Raising the package's version code to 2 makes the helper fetch a new token.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 2;
        new GcmHelper(activity);
        String renewed = gcmPreferences().getString("com.ftt.plantswar2gl", "");
        assertNotEquals(token, renewed);
        assertEquals(Arrays.asList("nativeSetPushToken(" + renewed + ")"), calls());
    }

    /**
     * Builds a push intent. "fttbar" is the title, "alert" is the text, "badge" is the count and
     * "fttimagesrc" is the picture URL. With a null type, no "message_type" extra is set.
     */
    private static Intent push(String type, String imageURL) {
        Intent intent = new Intent().putExtra("fttbar", "Event").putExtra("alert", "Double gems today").putExtra("badge", 3)
                .putExtra("sound", "default").putExtra("fttimagesrc", imageURL);
        return type == null ? intent : intent.putExtra("message_type", type);
    }

    @Test
    public void pushMessagesPostNotificationsWithTheirPicture() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/picture.png", exchange -> {
            try (InputStream png = getClass().getResourceAsStream("picture.png")) {
                byte[] body = png.readAllBytes();
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/picture.png";
        // onHandleIntent is called directly, so each push is handled at once on the test thread.
        GcmIntentService service = Robolectric.buildService(GcmIntentService.class).create().get();
        try {
            service.onHandleIntent(push(null, url));
        } finally {
            // The server stops after the first push, so later pushes in this test can't fetch the
            // picture.
            server.stop(0);
        }
        List<Notification> posted = notifications().getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("Event", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Double gems today", notification.extras.getString(Notification.EXTRA_TEXT));
        // The badge value 3 becomes the notification's number.
        assertEquals(3, notification.number);
        // With the picture downloaded, the notification uses the big-picture style.
        assertEquals(Notification.BigPictureStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals("com.valmenix.rainyday3.GameActivity",
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // The server has stopped by now; this message-type push still posts a notification, and
        // the test expects it to have no style template.
        service.onHandleIntent(push(GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE, url));
        assertNull(notifications().getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEMPLATE));

        ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Send-error pushes, deleted pushes and an intent with empty extras must all post nothing.
        service.onHandleIntent(push(GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR, url));
        service.onHandleIntent(push(GoogleCloudMessaging.MESSAGE_TYPE_DELETED, url));
        service.onHandleIntent(new Intent().putExtras(new Bundle()));
        assertEquals(0, notifications().size());
    }
}
