/*
 * Stand-in for Google Analytics v3's EasyTracker (not served by any registry).
 * A stand-in: activity starts and stops are written to the log; nothing is sent.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public final class EasyTracker {

    private static final String LOG_TAG = EasyTracker.class.getSimpleName();
    private static EasyTracker sInstance;

    private EasyTracker() {

    }

    /**
     * The context is ignored; Google Analytics v3 reads tracker settings from resources through
     * it.
     */
    public static synchronized EasyTracker getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EasyTracker();
        }
        return sInstance;
    }

    public void activityStart(Activity activity) {
        Log.i(LOG_TAG, "activityStart: " + activity.getClass().getName());
    }

    public void activityStop(Activity activity) {
        Log.i(LOG_TAG, "activityStop: " + activity.getClass().getName());
    }
}
