/*
 * Handles a failed transaction request by closing the timed poll event and notifying the optional
 * callback with the error. It then logs any status code and body, and reports the error with its
 * URL to tracking.
 */
package com.pelvefen.cashtocode.backend.listener;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvefen.cashtocode.util.TrackingHelper;

public class TransactionErrorListener implements Response.ErrorListener {

    private static final String LOG_TAG = TransactionErrorListener.class.getSimpleName();

    private final String mUrl;
    private final TransactionCallback mCallback;

    /**
     * Without a callback, the error is only logged and tracked.
     */
    public TransactionErrorListener(String url) {
        this(url, null);
    }

    public TransactionErrorListener(String url, TransactionCallback callback) {
        mUrl = url;
        mCallback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        TrackingHelper.trackTimed("event.poll");
        Log.e(LOG_TAG, "error on device call", error.getCause());
        // The callback runs before the response checks, so it gets the error even when no response
        // was received.
        if (mCallback != null)
            mCallback.onError(error);
        if (error.networkResponse != null) {
            if (error.networkResponse.data != null)
                Log.e(LOG_TAG, new String(error.networkResponse.data));
            Log.e(LOG_TAG, "Error Code: " + error.networkResponse.statusCode);
        }

        TrackingHelper.trackHttpError(error, mUrl);
    }
}
