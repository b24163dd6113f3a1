/*
 * Volley request that downloads a URL and hands the body bytes, unchanged, to one listener.
 */
package com.pelvefen.cashtocode.util.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

/**
 * GET request that hands the response body on as raw bytes, e.g. an image file. Not cached by
 * Volley: the caller keeps the bytes itself.
 */
public class RawDataRequest extends Request<byte[]> {

    private final RawDataRequestListener mListener;

    public RawDataRequest(String url, RawDataRequestListener listener) {
        // The listener also goes to Volley as the error listener, so failures reach it through
        // that interface.
        super(Method.GET, url, listener);
        mListener = listener;
        setShouldCache(false);
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // A null cache entry means Volley stores nothing, in line with setShouldCache(false).
        return Response.success(response.data, null);
    }

    @Override
    protected void deliverResponse(byte[] response) {
        mListener.onResponse(response);
    }
}
