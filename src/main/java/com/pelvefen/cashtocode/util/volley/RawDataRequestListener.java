package com.pelvefen.cashtocode.util.volley;

import com.android.volley.Response;

/**
 * Response listener for a raw {@code byte[]} response, combined with an error listener.
 */
public interface RawDataRequestListener extends Response.Listener<byte[]>, Response.ErrorListener {}
