/*
 * Stand-in for the Adjust 3.x SDK's ReferrerReceiver (not served by any registry).
 * A stand-in: the install-referrer broadcast is accepted and its referrer written to the log.
 */
package com.adjust.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ReferrerReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = ReferrerReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(LOG_TAG, "Install referrer: " + intent.getStringExtra("referrer"));
    }
}
