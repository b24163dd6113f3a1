/*
 * Handles a failed sync request by logging it, closing the timed sync event and sending a local
 * sync-error broadcast. It then reports the error with its URL to tracking.
 */
package com.pelvefen.cashtocode.backend.listener;

import android.content.Intent;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvefen.cashtocode.CTCApplication;
import com.pelvefen.cashtocode.util.TrackingHelper;

public class SyncErrorListener implements Response.ErrorListener {

    private static final String LOG_TAG = SyncErrorListener.class.getSimpleName();

    private final String mUrl;

    public SyncErrorListener(String url) {
        mUrl = url;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e(LOG_TAG, "error on sync call", error.getCause());
        // Sent in every case, but the status code extra is added only when the server answered, so
        // receivers must handle it being absent.
        Intent intent = new Intent("CONTENTFUL_SYNC_FINISHED_ERROR");
        if (error.networkResponse != null) {
            if (error.networkResponse.data != null)
                Log.e(LOG_TAG, new String(error.networkResponse.data));
            intent.putExtra("EXTRA_CONTENTFUL_SYNC_FINISHED_ERROR_CODE", error.networkResponse.statusCode);
            Log.e(LOG_TAG, "Error Code: " + error.networkResponse.statusCode);
        }

        TrackingHelper.trackTimed("event.sync");

        CTCApplication.sendLocalBroadcast(intent);

        TrackingHelper.trackHttpError(error, mUrl);
    }
}
