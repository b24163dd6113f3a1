/*
 * Handles a failed transaction-list request by closing the timed poll event and logging the cause
 * plus any status code and body. It then reports the error with its URL to tracking. There is no
 * callback, so nothing else is notified here.
 */
package com.pelvefen.cashtocode.backend.listener;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvefen.cashtocode.util.TrackingHelper;

public class TransactionListErrorListener implements Response.ErrorListener {

    private static final String LOG_TAG = TransactionListErrorListener.class.getSimpleName();

    private final String mUrl;

    public TransactionListErrorListener(String url) {
        mUrl = url;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        TrackingHelper.trackTimed("event.poll");
        Log.e(LOG_TAG, "error on device call", error.getCause());
        if (error.networkResponse != null) {
            if (error.networkResponse.data != null)
                Log.e(LOG_TAG, new String(error.networkResponse.data));
            Log.e(LOG_TAG, "Error Code: " + error.networkResponse.statusCode);
        }

        TrackingHelper.trackHttpError(error, mUrl);
    }
}
