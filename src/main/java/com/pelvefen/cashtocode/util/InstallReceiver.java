/*
 * Handles the install referrer broadcast: saves the "referrer" extra for campaign attribution,
 * then passes the same intent on to the Google Analytics and Adjust receivers.
 */
package com.pelvefen.cashtocode.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adjust.sdk.ReferrerReceiver;
import com.google.analytics.tracking.android.CampaignTrackingReceiver;

public class InstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // store the referrer string for campaign attribution
        PreferenceHelper.setCampaignAttribution(intent.getStringExtra("referrer"));

        // Google Analytics
        CampaignTrackingReceiver gaReceiver = new CampaignTrackingReceiver();
        // A new receiver of each library is made for every broadcast.
        gaReceiver.onReceive(context, intent);

        // Adjust analytics
        ReferrerReceiver adjustReceiver = new ReferrerReceiver();
        adjustReceiver.onReceive(context, intent);
    }
}
