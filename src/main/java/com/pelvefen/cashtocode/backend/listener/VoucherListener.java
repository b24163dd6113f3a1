/*
 * Saves a voucher from a JSON response into the local database, inserting a new CTCVoucher or
 * updating the stored one with the same backend id. The parse, the lookup and the write run as one
 * ORMLite database transaction, handed to CTCApplication.execute. Nothing is reported back: any
 * failure is only logged.
 */
package com.pelvefen.cashtocode.backend.listener;

import android.util.Log;

import com.android.volley.Response;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pelvefen.cashtocode.CTCApplication;
import com.pelvefen.cashtocode.database.DatabaseAdapter;
import com.pelvefen.cashtocode.database.model.CTCVoucher;
import com.pelvefen.cashtocode.transaction.Voucher;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public class VoucherListener implements Response.Listener<JSONObject> {

    private static final String LOG_TAG = VoucherListener.class.getSimpleName();

    @Override
    public void onResponse(final JSONObject response) {
        Log.e(LOG_TAG, "response: " + response.toString());

        final Callable<CTCVoucher> transactionCall = new Callable<CTCVoucher>() {
            @Override
            public CTCVoucher call() throws Exception {
                final ObjectMapper mapper = new ObjectMapper();
                // A parse error propagates out of call, so callInTransaction rolls back and
                // reports it as an SQLException.
                final Voucher voucher = mapper.readValue(response.toString(), Voucher.class);

                CTCVoucher dbVoucher;
                final RuntimeExceptionDao<CTCVoucher, Integer> voucherDao = DatabaseAdapter.getInstance().getVoucherDao();

                // The backend id decides between insert and update; if several rows share it, only
                // the first is updated.
                final List<CTCVoucher> listVoucher = voucherDao
                        .queryForEq("backendId", voucher.getId());
                if (listVoucher == null || listVoucher.isEmpty()) {
                    dbVoucher = new CTCVoucher(voucher);
                    voucherDao.create(dbVoucher);
                } else {
                    dbVoucher = listVoucher.get(0);
                    if (dbVoucher == null) {
                        dbVoucher = new CTCVoucher(voucher);
                        voucherDao.create(dbVoucher);
                    } else {
                        // applyData copies the backend fields onto the stored row, which keeps its
                        // local id.
                        dbVoucher.applyData(voucher);
                        voucherDao.update(dbVoucher);
                    }
                }

                return null;
            }
        };

        CTCApplication.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    // The callable's result is discarded, so this only persists the voucher.
                    TransactionManager.callInTransaction(
                            DatabaseAdapter.getInstance().getConnectionSource(), transactionCall);
                } catch (final SQLException e) {
                    Log.e(LOG_TAG, "Error in DB transaction", e);
                }
            }
        });
    }
}
