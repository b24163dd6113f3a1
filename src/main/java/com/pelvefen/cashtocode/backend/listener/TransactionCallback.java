/*
 * Callback for a single transaction request, receiving either the stored transaction or the Volley
 * error.
 */
package com.pelvefen.cashtocode.backend.listener;

import com.android.volley.VolleyError;
import com.pelvefen.cashtocode.database.model.CTCTransaction;

public interface TransactionCallback {

    void onSuccess(CTCTransaction transaction);

    void onError(VolleyError error);
}
