/*
 * Stand-in for Google Analytics v3's CampaignTrackingReceiver (not served by any registry).
 * A stand-in: the install-referrer broadcast is accepted and its referrer written to the log.
 */
package com.google.analytics.tracking.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = CampaignTrackingReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(LOG_TAG, "Campaign referrer: " + intent.getStringExtra("referrer"));
    }
}
