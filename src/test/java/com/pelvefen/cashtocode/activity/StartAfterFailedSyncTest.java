/*
 * Follows three splash starts in one test, with the backend property switched between a port where
 * nothing listens and the running StandInServer. The first start, with no content stored yet, must
 * start nothing and post a notification whose content intent reopens SplashActivity. The later
 * starts must lead to TutorialActivity and leave no notifications, including the one where the
 * sync fails again after content was stored.
 */
package com.pelvefen.cashtocode.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.pelvefen.cashtocode.BackendTestBase;
import com.pelvefen.cashtocode.CTCApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class StartAfterFailedSyncTest extends BackendTestBase {

    @Test
    public void failedFirstSyncLeavesARestartNotificationLaterFailuresLeadOn() throws Exception {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        String down;
        // Binding port 0 and closing the socket at once yields a local port with nothing
        // listening, so connections to it are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            down = "http://127.0.0.1:" + closed.getLocalPort();
        }
        System.setProperty(CTCApplication.PROPERTY_BACKEND, down);

        assertNull(StartTest.startSplash());
        // get(0) expects the failed start to have posted at least one notification; its content
        // intent must target SplashActivity.
        Notification restart = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(SplashActivity.class.getName(),
                shadowOf(restart.contentIntent).getSavedIntent().getComponent().getClassName());

        // reached again, with the server up
        System.setProperty(CTCApplication.PROPERTY_BACKEND, server.getBaseUrl());
        assertEquals(TutorialActivity.class.getName(), StartTest.startSplash().getComponent().getClassName());
        // After this successful start the earlier notification must be gone.
        assertEquals(0, shadowOf(notifications).size());

        // once content was synced, a failed sync still leads on
        System.setProperty(CTCApplication.PROPERTY_BACKEND, down);
        assertEquals(TutorialActivity.class.getName(), StartTest.startSplash().getComponent().getClassName());
        assertEquals(0, shadowOf(notifications).size());
    }
}
