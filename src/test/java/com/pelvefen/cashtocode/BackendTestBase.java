/*
 * Shares one StandInServer per test class among its subclasses and gives them helpers that drive
 * the app's asynchronous work to an end. startServer binds the server before any test of the class
 * runs and points the app's backend property at its base URL; stopServer closes it after the last
 * test. waitFor is the loop every other helper relies on: it re-checks a condition while idling
 * the main looper, so queued deliveries run on the test thread. awaitBroadcast, syncContent and
 * registerDevice build on it to wait for a broadcast, the first content sync, or a backend id for
 * the device.
 */
package com.pelvefen.cashtocode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.pelvefen.cashtocode.backend.BackendController;
import com.pelvefen.cashtocode.database.DatabaseAdapter;
import com.pelvefen.cashtocode.standin.StandInServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.fail;

/**
 * Runs the app under Robolectric against the stand-in server, which each test class starts on a
 * free loopback port; the app's setting points its backends there.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestBase {

    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 leaves the choice of port to the system, and getBaseUrl then carries the port
        // actually bound; subclasses that point the property elsewhere can set it back to this
        // same URL.
        server = StandInServer.start(0);
        System.setProperty(CTCApplication.PROPERTY_BACKEND, server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Idles the main looper, through which Volley delivers, until the condition holds. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is 30 seconds of wall-clock time; each pass idles the looper and sleeps 20
        // ms, so the condition is checked at most about 1500 times before fail ends the test.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Idling runs the tasks queued on the main looper, such as responses posted back to
            // it; without this a condition that depends on those deliveries would never turn true.
            ShadowLooper.idleMainLooper();
            // The short sleep gives background threads time to finish their work and post their
            // results to the looper.
            Thread.sleep(20);
        }
    }

    /** Waits for the next local broadcast of one of the actions. */
    public static Intent awaitBroadcast(Runnable trigger, String... actions) throws Exception {
        // compareAndSet in onReceive keeps only the first intent that arrives, so the result is
        // the broadcast that ended the wait even if more follow.
        final AtomicReference<Intent> received = new AtomicReference<>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.compareAndSet(null, intent);
            }
        };
        // The receiver is registered before the trigger runs, so a broadcast the trigger sends at
        // once is not missed.
        CTCApplication.registerLocalBroadcastReceiver(receiver, filter);
        try {
            trigger.run();
            // The description joins the action names, for example "A or B", for the timeout
            // message.
            waitFor(String.join(" or ", actions), () -> received.get() != null);
        } finally {
            // Unregistering in finally keeps a timed-out or failed wait from leaving the receiver
            // registered for later tests.
            CTCApplication.unregisterLocalBroadcastReceiver(receiver);
        }
        return received.get();
    }

    /** The app's first content sync, as the splash screen starts it, until it has finished. */
    public static Intent syncContent() throws Exception {
        // Either outcome ends the wait; callers read getAction on the returned intent to tell
        // success from error.
        return awaitBroadcast(() -> BackendController.getInstance().startInitialSync(),
                "CONTENTFUL_SYNC_FINISHED_SUCCESS", "CONTENTFUL_SYNC_FINISHED_ERROR");
    }

    /** Registers the device at the payments stand-in, as the app does at start. */
    public static String registerDevice() throws Exception {
        CTCApplication.triggerDeviceSync();
        // Registration counts as done once the stored device has a backend id.
        waitFor("device registration", () -> DatabaseAdapter.getDevice().getBackendId() != null);
        return DatabaseAdapter.getDevice().getBackendId();
    }
}
