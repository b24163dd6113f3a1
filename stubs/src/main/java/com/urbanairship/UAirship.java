/*
 * Stand-in for Urban Airship's UAirship (the Urban Airship SDK is not served by any registry).
 * A stand-in: takeOff(Application) hands it the application, shared() gives it back.
 */
package com.urbanairship;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public final class UAirship {

    private static final String LOG_TAG = UAirship.class.getSimpleName();
    private static final UAirship sInstance = new UAirship();

    private Context mApplicationContext;

    private UAirship() {

    }

    /**
     * Called once from Application.onCreate.
     */
    public static void takeOff(Application application) {
        // Only keeps the context and logs; unlike the real takeOff, no airship config is loaded
        // and no services start.
        sInstance.mApplicationContext = application.getApplicationContext();
        Log.i(LOG_TAG, "takeOff: " + application.getPackageName());
    }

    public static UAirship shared() {
        return sInstance;
    }

    /**
     * @return the application context, or null before takeOff
     */
    public Context getApplicationContext() {
        return mApplicationContext;
    }
}
