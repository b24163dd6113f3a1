/*
 * Loads one transaction by local id, or by backend id when the local id is not positive; if
 * neither is usable or no row matches, it returns null.
 */
package com.pelvefen.cashtocode.loader;

import android.content.Context;

import com.pelvefen.cashtocode.database.DatabaseAdapter;
import com.pelvefen.cashtocode.database.model.CTCTransaction;
import com.pelvefen.cashtocode.util.StringUtils;

import java.util.List;

public class TransactionLoader extends AbstractBackendLoader<CTCTransaction> {

    private static final String LOG_TAG = TransactionLoader.class.getSimpleName();

    private final int mTransactionId;
    private final String mTransactionBackendId;

    public TransactionLoader(Context context, int transactionId, String transactionBackendId) {
        super(context);
        mTransactionId = transactionId;
        mTransactionBackendId = transactionBackendId;
    }

    @Override
    public CTCTransaction loadInBackground() {
        // A transaction id of 0 or below is treated as absent.
        if (mTransactionId > 0) {
            return loadById();
        } else if (!StringUtils.isEmpty(mTransactionBackendId)) {
            return loadByBackendId();
        }
        return null;
    }

    private CTCTransaction loadByBackendId() {
        // When several rows share the backend id, the first one the query returns is used.
        List<CTCTransaction> transactions = DatabaseAdapter.getInstance().getTransactionDao().queryForEq("backendId", mTransactionBackendId);
        if (!transactions.isEmpty()) {
            return transactions.get(0);
        }
        return null;
    }

    private CTCTransaction loadById() {
        // queryForId returns null for an unknown id, and that null passes straight to the caller.
        return DatabaseAdapter.getInstance().getTransactionDao().queryForId(mTransactionId);
    }

}
