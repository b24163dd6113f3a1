/*
 * Handles a failed voucher request by logging the cause, any response body and the HTTP status,
 * then reporting the error together with the request URL to tracking.
 */
package com.pelvefen.cashtocode.backend.listener;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvefen.cashtocode.util.TrackingHelper;

public class VoucherErrorListener implements Response.ErrorListener {

    private static final String LOG_TAG = VoucherErrorListener.class.getSimpleName();

    private final String mUrl;

    public VoucherErrorListener(final String url) {
        super();

        mUrl = url;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e(LOG_TAG, "error on device call", error.getCause());
        if (error.networkResponse != null) {
            if (error.networkResponse.data != null) {
                // The body bytes are decoded with the platform default charset.
                Log.e(LOG_TAG, new String(error.networkResponse.data));
            }
            Log.e(LOG_TAG, "Error Code: " + error.networkResponse.statusCode);
        }

        TrackingHelper.trackHttpError(error, mUrl);
    }
}
