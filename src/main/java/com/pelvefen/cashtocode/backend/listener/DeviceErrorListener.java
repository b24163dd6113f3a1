/*
 * Handles a failed device request by logging the cause, then the status code and any response body
 * when the server answered. It always reports the error with the request URL to tracking.
 */
package com.pelvefen.cashtocode.backend.listener;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvefen.cashtocode.util.TrackingHelper;

public class DeviceErrorListener implements Response.ErrorListener {

    private static final String LOG_TAG = DeviceErrorListener.class.getSimpleName();

    /**
     * URL of the failed request, passed to tracking so the error is tied to its endpoint.
     */
    private final String mUrl;

    public DeviceErrorListener(String url) {
        mUrl = url;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e(LOG_TAG, "error on device call", error.getCause());

        if (error.networkResponse != null) {
            if (error.networkResponse.data != null)
                Log.e(LOG_TAG, new String(error.networkResponse.data));
            Log.e(LOG_TAG, "Error Code: " + error.networkResponse.statusCode);
        }

        TrackingHelper.trackHttpError(error, mUrl);
    }
}
