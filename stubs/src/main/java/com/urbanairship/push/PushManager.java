/*
 * Stand-in for Urban Airship's PushManager (the Urban Airship SDK is not served by any registry).
 * A stand-in: getAPID() is this install's push id, made once and kept in SharedPreferences;
 * a push handed to deliverPush goes through the registered PushNotificationBuilder to the
 * NotificationManager. No push service is reached.
 */
package com.urbanairship.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.urbanairship.UAirship;

import java.util.Map;
import java.util.UUID;

public final class PushManager {

    private static final String LOG_TAG = PushManager.class.getSimpleName();
    private static final String PREFERENCES_NAME = "com.urbanairship.push";
    private static final String KEY_APID = "apid";
    private static final PushManager sInstance = new PushManager();

    private PushNotificationBuilder mNotificationBuilder;

    private PushManager() {

    }

    public static PushManager shared() {
        return sInstance;
    }

    /**
     * @return this install's push id, or null before UAirship.takeOff
     */
    public synchronized String getAPID() {
        Context ctx = UAirship.shared().getApplicationContext();
        if (ctx == null) {
            return null;
        }
        SharedPreferences prefs = ctx.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String apid = prefs.getString(KEY_APID, null);
        if (apid == null) {
            apid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_APID, apid).commit();
        }
        return apid;
    }

    public void setNotificationBuilder(PushNotificationBuilder builder) {
        mNotificationBuilder = builder;
    }

    /**
     * Shows a received push with the registered builder. Without a builder, before takeOff, or
     * when the builder makes no notification, the push is dropped.
     */
    public void deliverPush(String alert, Map<String, String> extras) {
        Log.i(LOG_TAG, "Push received: " + alert + " " + extras);
        Context ctx = UAirship.shared().getApplicationContext();
        if (ctx == null || mNotificationBuilder == null) {
            Log.w(LOG_TAG, "No take-off or no notification builder, push dropped");
            return;
        }
        Notification notification = mNotificationBuilder.buildNotification(alert, extras);
        if (notification == null) {
            Log.w(LOG_TAG, "Builder made no notification, push dropped");
            return;
        }
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(mNotificationBuilder.getNextId(alert, extras), notification);
    }
}
