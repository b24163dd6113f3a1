package com.pelvefen.cashtocode.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.pelvefen.cashtocode.R;
import com.pelvefen.cashtocode.activity.PurchaseDetailActivity;
import com.pelvefen.cashtocode.activity.PurchasesActivity;
import com.pelvefen.cashtocode.activity.ShopActivity;
import com.pelvefen.cashtocode.activity.SplashActivity;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushNotificationBuilder;

import java.util.Map;

/**
 * Builds the system notification for each incoming Urban Airship push. A push whose extras carry a
 * transactionId opens that purchase's detail screen on top of a purchases and shop back stack. Any
 * other push opens the splash screen.
 */
public class CTCPushNotification implements PushNotificationBuilder {

    public CTCPushNotification() {
        super();
    }

    private static final String LOG_TAG = CTCPushNotification.class.getSimpleName();

    @Override
    public Notification buildNotification(String message, Map<String, String> extras) {
        Notification notification = null;
        String transactionId = null;
        Context ctx = UAirship.shared().getApplicationContext();

        try {
            // If reading the extras throws, for example on a null map, transactionId stays null
            // and the push falls back to the splash screen.
            transactionId = extras.get("transactionId");
        } catch (Exception e) {
            Log.e(LOG_TAG, "Failed to parse json!", e);
        }

        if (transactionId != null) {
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);

            // back stack: purchase detail -> purchases -> shop
            stackBuilder.addNextIntent(new Intent(ctx, ShopActivity.class));
            stackBuilder.addNextIntent(new Intent(ctx, PurchasesActivity.class));

            Intent pushIntent = new Intent(ctx, PurchaseDetailActivity.class);
            pushIntent.putExtra("EXTRA_TRANSACTION_BACKEND_ID", transactionId);

            stackBuilder.addNextIntent(pushIntent);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across pushes and
            // overwrites its extras with the newest transaction id; auto-cancel removes the
            // notification once it is tapped.
            notification = new NotificationCompat.Builder(ctx)
                .setContentTitle(ctx.getString(R.string.app_name))
                .setContentText(message)
                .setTicker(message)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true)
                .build();

        }
        else {
            // Same content as the transaction case, but tapping it opens only the splash screen,
            // with no back stack.
            notification = new NotificationCompat.Builder(ctx)
                .setContentTitle(ctx.getString(R.string.app_name))
                .setContentText(message)
                .setTicker(message)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(PendingIntent.getActivity(ctx, 0, new Intent(ctx, SplashActivity.class), PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true)
                .build();
        }

        return notification;
    }

    /**
     * Returning a constant means each new push replaces the notification already shown instead of
     * adding another one.
     */
    @Override
    public int getNextId(String message, Map<String, String> extras) {
        // Always return the same id for all notifications
        return 1001;
    }
}
