/*
 * Stand-in for the Flurry Analytics SDK's FlurryAgent (not served by any registry).
 * A stand-in: each event is written to the log with what it was given; nothing is sent.
 */
package com.flurry.android;

import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

    private static final String LOG_TAG = FlurryAgent.class.getSimpleName();

    private FlurryAgent() {

    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.i(LOG_TAG, "logEvent: " + eventId + " " + parameters);
    }

    public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
        Log.i(LOG_TAG, "logEvent: " + eventId + " " + parameters + " timed: " + timed);
    }

    /**
     * Unlike Flurry, no duration is measured between a timed logEvent and this call.
     */
    public static void endTimedEvent(String eventId, Map<String, String> parameters) {
        Log.i(LOG_TAG, "endTimedEvent: " + eventId + " " + parameters);
    }
}
