/*
 * Stand-in for Urban Airship's PushNotificationBuilder (the Urban Airship SDK is not served by
 * any registry). A stand-in: turns a push into the notification PushManager shows.
 */
package com.urbanairship.push;

import android.app.Notification;

import java.util.Map;

public interface PushNotificationBuilder {

    Notification buildNotification(String alert, Map<String, String> extras);

    /**
     * The id the notification is shown under; a new one under the same id replaces it.
     */
    int getNextId(String alert, Map<String, String> extras);
}
