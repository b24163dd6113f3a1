/*
 * Turns a failed POS request into a callback. A response body that parses as JSON is passed on
 * with its real status code. Every other case reports 404 with a null body, and only that fallback
 * path reports the error to tracking.
 */
package com.pelvefen.cashtocode.backend.listener;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvefen.cashtocode.backend.POSResultCallback;
import com.pelvefen.cashtocode.util.TrackingHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class POSErrorListener implements Response.ErrorListener {

    private static final String LOG_TAG = POSErrorListener.class.getSimpleName();

    private final String mUrl;
    /**
     * May be null; both calls are guarded.
     */
    private final POSResultCallback mCallback;

    public POSErrorListener(String url, POSResultCallback callback) {
        mUrl = url;
        mCallback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e(LOG_TAG, "error on pos fetching", error.getCause());

        if (error.networkResponse != null) {
            Log.e(LOG_TAG, "Response Code: " + error.networkResponse.statusCode);
            if (error.networkResponse.data != null) {
                try {
                    JSONObject responseJson = new JSONObject(new String(error.networkResponse.data));
                    if (mCallback != null)
                        mCallback.onPOSError(error.networkResponse.statusCode, responseJson);
                    // Returning here skips the 404 fallback and the tracking call below.
                    return;
                } catch (JSONException e) {
                    Log.e(LOG_TAG, "response not parsable", e);
                }
            }
        }

        // Reached with no response, no body, or a body that is not JSON. For example, a 500 with a
        // non-JSON page still arrives as 404 and null.
        if (mCallback != null)
            mCallback.onPOSError(404, null);

        TrackingHelper.trackHttpError(error, mUrl);
    }
}
