/*
 * Shows and removes one restart notification through the system NotificationManager, using the
 * application context from CTCApplication. Tapping it opens SplashActivity and dismisses the
 * notification. Both methods use the same fixed id, so cancel removes what create posted, and
 * calling create again replaces the earlier notification.
 */
package com.pelvefen.cashtocode.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.pelvefen.cashtocode.CTCApplication;
import com.pelvefen.cashtocode.R;
import com.pelvefen.cashtocode.activity.SplashActivity;

/**
 * All about notifications
 */
public final class NotificationUtils {

    private static final String LOG_TAG = NotificationUtils.class.getSimpleName();
    /**
     * Shared by notify and cancel; any other value would make cancel miss the posted notification.
     */
    private static final int NOTIFICATION_RESTART = 0;

    private NotificationUtils() {

    }

    /**
     * Creates a simple notification about restart
     */
    public static void createRestartNotification() {

        // Uses the application context, so it can be called with no activity running.
        Context ctx = CTCApplication.getInstance();
        // FLAG_UPDATE_CURRENT with request code 0 reuses one PendingIntent across calls and
        // updates it instead of making another.
        Notification notification = new NotificationCompat.Builder(ctx)
                .setContentTitle(ctx.getString(R.string.app_name))
                .setContentText(ctx.getString(R.string.notification_restart_message))
                .setTicker(ctx.getString(R.string.notification_restart_message))
                .setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(PendingIntent.getActivity(ctx, 0, new Intent(ctx, SplashActivity.class), PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true).build();

        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_RESTART, notification);
    }

    /**
     * Cancel the restart notification
     */
    public static void cancelRestartNotification() {
        NotificationManager notificationManager = (NotificationManager) CTCApplication.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_RESTART);
    }
}
