package com.pelvefen.cashtocode.backend;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonRequest;
import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implementation of a JSON Array Request
 * <p/>
 * Configure with method, endpoint URL request body, headers, success listener,
 * and error listener.
 * <p/>
 * Headers can be also modified after the instantiation of the backend request
 * class but before adding the request to the queue for execution
 */

public class BackendArrayRequest extends JsonRequest<JSONArray> {

    /**
     * Tag for the "REQUESTING" log line that each constructor writes.
     */
    private static final String LOG_TAG = BackendArrayRequest.class.getSimpleName();

    /**
     * Priority for the volley request
     */
    private Priority mPriority = Priority.HIGH;

    /**
     * Headers for the volley request
     */
    private Map<String, String> mHeaders = new HashMap<String, String>();


    /**
     * Bytes that getBody returns. Set by the body constructor or by setBody.
     */
    private byte[] mBody;

    /**
     * Runs when a dispatcher takes this request off the queue. Null means no callback.
     */
    private BackendRequestFactory.OnRequestTakenListener mOnRequestTakenListener = null;

    /**
     * Constructor for a BackendArrayRequest
     *
     * @param method        Request method
     * @param url           Endpoint
     * @param requestBody   String representation of the request body
     * @param headers       Map of header values
     * @param listener      Callback on success
     * @param errorListener Callback on error
     */
    private BackendArrayRequest(int method, String url, String requestBody,
                                Map<String, String> headers,
                                Response.Listener<JSONArray> listener,
                                Response.ErrorListener errorListener) {

        // The body string also goes to JsonRequest, but getBody is overridden, so mBody decides
        // what is sent.
        super(method, url, requestBody, listener, errorListener);
        Log.w(LOG_TAG, "REQUESTING: " + url);

        // getBytes() uses the platform default charset, which is UTF-8 on Android.
        mBody = requestBody.getBytes();
        // Copied, so putHeader changes only this request's headers.
        mHeaders = new HashMap<String, String>(headers);
        // No cache for these type of requests
        setShouldCache(false);
    }

    /**
     * Constructor for requests without a body, such as GETs.
     */
    public BackendArrayRequest(int method, String url, Map<String, String> headers,
                               Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {

        super(method, url, null, listener, errorListener);
        Log.w(LOG_TAG, "REQUESTING: " + url);

        mHeaders = new HashMap<String, String>(headers);
        // No cache for these type of requests
        setShouldCache(false);
    }

    /**
     * Adds a header to a BackendArrayRequest
     *
     * @param key   Key
     * @param value Value
     */
    public void putHeader(String key, String value) {
        mHeaders.put(key, value);
    }

    /**
     * Return the headers of this BackendArrayRequest
     *
     * @return a {@link Map} of headers
     */
    @Override
    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    /**
     * Returns the priority of this BackendArrayRequest
     *
     * @return a {@link Priority} object
     */
    @Override
    public Priority getPriority() {
        return mPriority;
    }

    /**
     * Modify the Request priority
     *
     * @param priority {@link Priority} wanted
     */
    public void setPriority(Priority priority) {
        mPriority = priority;
    }

    public void setBody(String body) {
        mBody = body == null ? null : body.getBytes();
    }

    @Override
    public byte[] getBody() {
        // Returns a copy, so callers cannot change the stored body; null when there is none.
        return mBody == null ? null : mBody.clone();
    }

    @Override
    public String getBodyContentType() {
        // Sent as Content-Type on every request of this class, whatever the method.
        return "application/vnd.cashtocode.api.v2+json";
    }

    /**
     * Parses the raw network response as a JSON array.
     * This method will be called from a worker thread.
     *
     * @param response Response from the network
     * @return The parsed response, or an error response if parsing failed
     */
    @Override
    @SuppressWarnings("deprecation")
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        Response<JSONArray> parsedResponse;
        try {
            // Always decoded as UTF-8, whatever charset the response headers declare.
            final String json = new String(response.data, "utf-8");

            // A null cache entry means nothing is cached, which matches setShouldCache(false).
            parsedResponse = Response.success(
                    JSONArrayInstrumentation.init(json),
                    null
            );
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this branch is not reached in practice.
            parsedResponse = Response.error(new ParseError(e));
        } catch (JSONException je) {
            parsedResponse = Response.error(new ParseError(je));
        }

        return parsedResponse;
    }

    @Override
    public void addMarker(String tag) {
        super.addMarker(tag);
        // Volley adds this marker when its network dispatcher takes the request. super runs first
        // so the marker is recorded before the listener is called on the dispatcher thread.
        if ("network-queue-take".equals(tag)) {
            if (mOnRequestTakenListener != null) {
                mOnRequestTakenListener.onTake(this);
            }
        }
    }

    public void setOnRequestTakenListener(BackendRequestFactory.OnRequestTakenListener onRequestTakenListener) {
        mOnRequestTakenListener = onRequestTakenListener;
    }
}
