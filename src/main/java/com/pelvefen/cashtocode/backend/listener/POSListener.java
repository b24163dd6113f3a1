/*
 * Turns a Contentful entries response into POS objects and passes the list to the callback. If any
 * single item fails, it reports an error instead.
 */
package com.pelvefen.cashtocode.backend.listener;

import android.util.Log;

import com.android.volley.Response;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pelvefen.cashtocode.backend.POSResultCallback;
import com.pelvefen.cashtocode.contentful.POS;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the "items" of a Contentful entries response into points of sale and hands them to the
 * callback. A response that cannot be read is reported like an error without a usable body.
 */
public class POSListener implements Response.Listener<JSONObject> {

    private static final String LOG_TAG = POSListener.class.getSimpleName();

    private final POSResultCallback mCallback;

    public POSListener(POSResultCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onResponse(JSONObject response) {
        List<POS> posList = new ArrayList<>();
        try {
            // A new mapper is created for each response. Each item's fields object is turned back
            // into a string so Jackson can bind it to POS.
            ObjectMapper mapper = new ObjectMapper();
            // A response with no items yields an empty list passed to onPOSReceived, not an error.
            JSONArray items = response.optJSONArray("items");
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                POS pos = mapper.readValue(item.getJSONObject("fields").toString(), POS.class);
                // The id comes from the sys block because POS ignores its id field while binding.
                pos.setId(item.getJSONObject("sys").getString("id"));
                posList.add(pos);
            }
        } catch (Exception e) {
            // One unreadable item drops the whole response, and the points already read are
            // discarded.
            Log.e(LOG_TAG, "response not parsable", e);
            // The error is reported as 404 with a null body. If the callback is null, the result
            // is simply dropped.
            if (mCallback != null)
                mCallback.onPOSError(404, null);
            return;
        }

        if (mCallback != null)
            mCallback.onPOSReceived(posList);
    }
}
