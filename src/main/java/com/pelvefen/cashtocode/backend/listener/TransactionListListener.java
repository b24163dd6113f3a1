/*
 * Merges a list of transactions from the server into the local table and broadcasts which stored
 * transactions changed state. The callable parses each element and either creates an entry for an
 * unknown backend id or updates and saves the existing row. It collects only the rows whose state
 * moved. All of this runs in one database transaction on a background task; after the commit, the
 * backend ids of the changed rows go out in an ACTION_TRANSACTION_UPDATE broadcast.
 */
package com.pelvefen.cashtocode.backend.listener;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pelvefen.cashtocode.CTCApplication;
import com.pelvefen.cashtocode.database.DatabaseAdapter;
import com.pelvefen.cashtocode.database.model.CTCTransaction;
import com.pelvefen.cashtocode.transaction.Transaction;
import com.pelvefen.cashtocode.util.StringUtils;
import com.pelvefen.cashtocode.util.TrackingHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransactionListListener implements Response.Listener<JSONArray> {

    private static final String LOG_TAG = TransactionListListener.class.getSimpleName();

    @Override
    public void onResponse(final JSONArray response) {
        Log.e(LOG_TAG, "response: " + response.toString());

        final Callable<List<CTCTransaction>> transactionCall = new Callable<List<CTCTransaction>>() {

            @Override
            public List<CTCTransaction> call() throws Exception {

                RuntimeExceptionDao<CTCTransaction, Integer> transactionDao = DatabaseAdapter.getInstance().getTransactionDao();
                List<CTCTransaction> returnTransactions = new ArrayList<>();
                CTCTransaction newTransaction;
                // Sized to the response so each element's id lands at its own index. An empty
                // array yields an empty join and an empty result list.
                String[] trackIds = new String[response.length()];
                for (int i = 0; i < response.length(); i++) {
                    // Reset for each element. It stays null for newly created transactions, so
                    // those are never reported as changed.
                    String oldState = null;

                    JSONObject jsonTransaction = response.getJSONObject(i);

                    ObjectMapper mapper = new ObjectMapper();
                    Transaction transaction = mapper.readValue(jsonTransaction.toString(), Transaction.class);
                    trackIds[i] = transaction.getId();

                    // Backend id is the match key; if several rows share it, only the first is
                    // updated.
                    List<CTCTransaction> listTransaction = transactionDao.queryForEq("backendId", transaction.getId());
                    if (listTransaction == null || listTransaction.isEmpty()) {
                        newTransaction = TransactionListener.createTransaction(transaction);
                    }
                    else {
                        CTCTransaction dbTransaction = listTransaction.get(0);
                        if (dbTransaction == null) {
                            newTransaction = TransactionListener.createTransaction(transaction);
                        }
                        else {
                            oldState = dbTransaction.getState();
                            TransactionListener.updateTransaction(dbTransaction, transaction);
                            transactionDao.update(dbTransaction);
                            newTransaction = dbTransaction;
                        }
                    }
                    // Only existing rows whose state differs are counted. Example: a stored state
                    // X with incoming Y is added, while X to X, or a newly created row, is not.
                    if (!StringUtils.isEmpty(oldState) && !newTransaction.getState().equals(oldState))
                        returnTransactions.add(newTransaction);

                }

                // Every id in the response, changed or not, goes into the timed poll event as one
                // comma-separated string.
                TrackingHelper.trackTimed("event.poll", "transaction.id", TextUtils.join(",", trackIds));

                return returnTransactions;
            }
        };

        CTCApplication.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    List<CTCTransaction> transactions = TransactionManager.callInTransaction(DatabaseAdapter.getInstance().getConnectionSource(), transactionCall);
                    ArrayList<String> backendIds = new ArrayList<String>();
                    for (CTCTransaction transaction : transactions) {
                        backendIds.add(transaction.getBackendId());
                    }
                    // Sent after every committed run, even when the list of changed ids is empty;
                    // a SQLException skips it.
                    Intent intent = new Intent("ACTION_TRANSACTION_UPDATE");
                    intent.putExtra("EXTRA_TRANSACTION_BACKEND_ID_ARRAY", backendIds);
                    CTCApplication.sendLocalBroadcast(intent);
                }
                catch (SQLException e) {
                    Log.e(LOG_TAG, "Error in DB transaction", e);
                }
            }


        });

    }

}
