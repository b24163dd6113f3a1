/*
 * Builds every Volley request the backend module sends, so callers such as BackendController and
 * SyncCommand only add the returned object to the backend queue. Each method fixes the HTTP
 * method, URL, header map and listener pair. Each error listener gets the same URL string the
 * request uses. Calls that carry a body serialize the JSONObject with
 * JSONObjectInstrumentation.toString. The transaction creation, list and status methods first
 * start the timed "event.poll" tracking event, so tracking begins before the request is even
 * queued. OnRequestTakenListener is the hook the two request classes call when Volley marks a
 * request "network-queue-take".
 */
package com.pelvefen.cashtocode.backend;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonRequest;
import com.pelvefen.cashtocode.backend.listener.DeviceErrorListener;
import com.pelvefen.cashtocode.backend.listener.DeviceListener;
import com.pelvefen.cashtocode.backend.listener.POSErrorListener;
import com.pelvefen.cashtocode.backend.listener.POSListener;
import com.pelvefen.cashtocode.backend.listener.SyncErrorListener;
import com.pelvefen.cashtocode.backend.listener.SyncListener;
import com.pelvefen.cashtocode.backend.listener.TransactionCallback;
import com.pelvefen.cashtocode.backend.listener.TransactionErrorListener;
import com.pelvefen.cashtocode.backend.listener.TransactionListErrorListener;
import com.pelvefen.cashtocode.backend.listener.TransactionListListener;
import com.pelvefen.cashtocode.backend.listener.TransactionListener;
import com.pelvefen.cashtocode.backend.listener.VoucherErrorListener;
import com.pelvefen.cashtocode.backend.listener.VoucherListener;
import com.pelvefen.cashtocode.util.Constants;
import com.pelvefen.cashtocode.util.TrackingHelper;
import com.google.android.gms.maps.model.LatLng;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONObject;

/**
 * Backend Request factory
 * <p/>
 * Provides methods to facilitate the creation of backend requests
 */
public class BackendRequestFactory {

    /* Private constructor -> static factory methods only */
    private BackendRequestFactory() {

    }

    /**
     * Creates a basic initial sync request
     *
     * @return {@link BackendRequest} for the Contentful sync
     */
    public static BackendRequest getBasicSyncRequest() {

        // The request has no body, so the body-less constructor is used. The URL literal appears
        // twice, once for the request and once for SyncErrorListener, so both copies must change
        // together.
        return new BackendRequest(
                Request.Method.GET,
                "https://cdn.contentful.com/spaces/CONTENTFUL_SPACE_ID/sync?initial=true&access_token=CONTENTFUL_ACCESS_TOKEN",
                Constants.CONTENTFUL_BASIC_HEADERS,
                new SyncListener(),
                new SyncErrorListener("https://cdn.contentful.com/spaces/CONTENTFUL_SPACE_ID/sync?initial=true&access_token=CONTENTFUL_ACCESS_TOKEN")
        );
    }

    /**
     * Creates a sync request continuing from the given sync URL
     *
     * @return {@link BackendRequest} for the Contentful sync
     */
    public static BackendRequest getBasicSyncRequest(String syncUrl) {
        // The access token is joined with "&", so syncUrl must already contain a query string:
        // "…/sync?x=1" becomes "…/sync?x=1&access_token=…". The same combined url goes to the
        // error listener.
        String url = syncUrl + "&access_token=CONTENTFUL_ACCESS_TOKEN";
        return new BackendRequest(
                Request.Method.GET,
                url,
                Constants.CONTENTFUL_BASIC_HEADERS,
                new SyncListener(),
                new SyncErrorListener(url)
        );
    }

    /**
     * Creates the register device request
     *
     * @param body JSON description of the device
     * @return {@link BackendRequest} for registering a device at backend
     */
    public static BackendRequest getRegisterDeviceRequest(
            JSONObject body) {

        // The POST uses TRANSACTION_BASIC_HEADERS rather than the GET variant because it sends a
        // JSON body, which BackendRequest labels with its vendor JSON content type.
        return new BackendRequest(
                Request.Method.POST,
                "https://api.payments.example/devices",
                JSONObjectInstrumentation.toString(body),
                Constants.TRANSACTION_BASIC_HEADERS,
                new DeviceListener(),
                new DeviceErrorListener("https://api.payments.example/devices")
        );
    }

    /**
     * Creates the update device request
     *
     * @param body JSON description of the device
     * @return {@link BackendRequest} for updating a device at backend
     */
    public static BackendRequest getUpdateDeviceRequest(String deviceId,
                                                        JSONObject body) {

        // deviceId is inserted with %s as given. String.format writes a null id as the text
        // "null", so callers must pass a registered id.
        String url = String.format("https://api.payments.example/devices/%s", deviceId);
        return new BackendRequest(
                Request.Method.PUT,
                url,
                JSONObjectInstrumentation.toString(body),
                Constants.TRANSACTION_BASIC_HEADERS,
                new DeviceListener(),
                new DeviceErrorListener(url)
        );
    }

    /**
     * Creates a new {@link BackendRequest} for registering a transaction at backend
     *
     * @param body JSON description of the transaction
     * @return {@link BackendRequest} for creating a transaction at backend
     */
    public static BackendRequest getCreateTransactionsRequest(String deviceBackendId,
                                                           JSONObject body,
                                                           TransactionCallback callback) {
        // start tracking transaction latency
        TrackingHelper.trackTimed("event.poll");
        // The same callback goes to both listeners, so the caller hears about success and failure
        // through one object. Tracking starts before the URL is built.
        String url = String.format("https://api.payments.example/devices/%s/transactions", deviceBackendId);
        return new BackendRequest(
                Request.Method.POST,
                url,
                JSONObjectInstrumentation.toString(body),
                Constants.TRANSACTION_BASIC_HEADERS,
                new TransactionListener(callback),
                new TransactionErrorListener(url, callback)
        );
    }

    /**
     * Creates a new {@link BackendArrayRequest} fetching all transactions of a device
     *
     * @return {@link BackendArrayRequest} listing the transactions of a device
     */
    public static BackendArrayRequest getAllTransactionsRequest(String deviceId) {
        // start tracking transaction latency
        TrackingHelper.trackTimed("event.poll");
        // Returns a BackendArrayRequest because the response is parsed as a JSON array. The
        // listener pair is the list variant, not the single-transaction one.
        String url = String.format("https://api.payments.example/devices/%s/transactions", deviceId);
        return new BackendArrayRequest(
                Request.Method.GET,
                url,
                Constants.TRANSACTION_BASIC_HEADERS_GET,
                new TransactionListListener(),
                new TransactionListErrorListener(url)
        );
    }

    /**
     * This single-id overload returns a BackendRequest, parsed as one JSON object. The array
     * overload below returns a BackendArrayRequest with list listeners, so the argument type
     * decides the response shape.
     */
    public static BackendRequest getStatusTransactionsRequest(String deviceId,
                                                           String backendId) {

        // The tracked event is tagged with the transaction id, so each poll can be matched to its
        // transaction.
        TrackingHelper.trackTimed("event.poll", "transaction.id", backendId);
        String url = String.format("https://api.payments.example/devices/%s/transactions/%s", deviceId, backendId);
        return new BackendRequest(
                Request.Method.GET,
                url,
                Constants.TRANSACTION_BASIC_HEADERS_GET,
                new TransactionListener(),
                new TransactionErrorListener(url)
        );
    }

    /**
     * BackendController calls this only when at least one IN_PROGRESS transaction exists, so the
     * id list it passes is never empty.
     */
    public static BackendArrayRequest getStatusTransactionsRequest(String deviceId,
                                                                String[] backendIds) {

        TrackingHelper.trackTimed("event.poll", "transaction.id", TextUtils.join(",", backendIds));
        // The ids are joined with commas into one query parameter. For example, {"a", "b"} gives
        // "?id=a,b". The same join is computed for tracking above.
        String url = String.format("https://api.payments.example/devices/%s/transactions?id=%s", deviceId, TextUtils.join(",", backendIds));
        return new BackendArrayRequest(
                Request.Method.GET,
                url,
                Constants.TRANSACTION_BASIC_HEADERS_GET,
                new TransactionListListener(),
                new TransactionListErrorListener(url)
        );
    }

    /**
     * The POST carries the new voucher state in body. The path nests the voucher under its device,
     * and both ids are formatted in as given.
     */
    public static BackendRequest getUpdateVoucherState(String deviceBackendId,
                                                    String voucherBackendId,
                                                    JSONObject body) {

        String url = String.format("https://api.payments.example/devices/%s/vouchers/%s", deviceBackendId, voucherBackendId);
        return new BackendRequest(
                Request.Method.POST,
                url,
                JSONObjectInstrumentation.toString(body),
                Constants.TRANSACTION_BASIC_HEADERS,
                new VoucherListener(),
                new VoucherErrorListener(url)
        );
    }

    public static BackendRequest getPOSRequest(POSResultCallback callback, LatLng location, int limit) {
        // The location and limit are appended by plain concatenation. For example, latitude 52.5,
        // longitude 13.4 and limit 10 add "&fields.location[near]=52.5,13.4&limit=10".
        String url = "https://cdn.contentful.com/spaces/CONTENTFUL_POS_SPACE_ID/entries?access_token=CONTENTFUL_POS_ACCESS_TOKEN&locale=de&content_type=pos"
                + "&fields.location[near]=" + location.latitude + "," + location.longitude +"&limit=" +limit;

        // The callback goes to both listeners, so POSResultCallback receives either the parsed
        // list or the error code and payload.
        return new BackendRequest(
                Request.Method.GET,
                url,
                Constants.CONTENTFUL_BASIC_HEADERS,
                new POSListener(callback),
                new POSErrorListener(url, callback)
        );
    }

    /**
     * BackendRequest and BackendArrayRequest call onTake with themselves when the
     * "network-queue-take" marker is added, if a listener was set.
     */
    public static interface OnRequestTakenListener {
        public void onTake(JsonRequest<?> backendRequest);
    }
}
