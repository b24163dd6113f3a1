/*
 * Receives the result of a point-of-sale lookup: a parsed list on success, or an error code with a
 * JSON payload.
 */
package com.pelvefen.cashtocode.backend;

import com.pelvefen.cashtocode.contentful.POS;

import java.util.List;

import org.json.JSONObject;

/**
 * Interface for the POS Call
 */
public interface POSResultCallback {

    void onPOSReceived(List<POS> posList);

    void onPOSError(int code, JSONObject result);
}
