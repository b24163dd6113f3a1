/*
 * Stand-in for the Adjust 3.x SDK's Adjust (not served by any registry).
 * A stand-in: each event and revenue is written to the log with what it was given; nothing is
 * sent.
 */
package com.adjust.sdk;

import android.util.Log;

import java.util.Map;

public final class Adjust {

    private static final String LOG_TAG = Adjust.class.getSimpleName();

    private Adjust() {

    }

    public static void trackEvent(String eventToken, Map<String, String> parameters) {
        Log.i(LOG_TAG, "trackEvent: " + eventToken + " " + parameters);
    }

    public static void trackRevenue(double amountInCents, String eventToken, Map<String, String> parameters) {
        Log.i(LOG_TAG, "trackRevenue: " + amountInCents + " " + eventToken + " " + parameters);
    }
}
