/*
 * Turns a JSON transaction response into local database rows. Jackson maps the body to a
 * Transaction, which is matched by backend id against stored CTCTransaction rows and then either
 * inserted through createTransaction or merged through updateTransaction. Both static methods also
 * write the payment requests, invoice, product copy and voucher through their own DAOs. The whole
 * read-modify-write runs as one ORMLite database transaction, handed to CTCApplication.execute. A
 * success goes to the optional TransactionCallback or, without one, to a local broadcast carrying
 * the backend id; a database error reaches only the callback.
 */
package com.pelvefen.cashtocode.backend.listener;

import android.content.Intent;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pelvefen.cashtocode.CTCApplication;
import com.pelvefen.cashtocode.database.DatabaseAdapter;
import com.pelvefen.cashtocode.database.model.CTCInvoice;
import com.pelvefen.cashtocode.database.model.CTCPaymentRequest;
import com.pelvefen.cashtocode.database.model.CTCProductCopy;
import com.pelvefen.cashtocode.database.model.CTCTransaction;
import com.pelvefen.cashtocode.database.model.CTCVoucher;
import com.pelvefen.cashtocode.transaction.PaymentRequest;
import com.pelvefen.cashtocode.transaction.Transaction;
import com.pelvefen.cashtocode.util.TrackingHelper;
import com.pelvefen.cashtocode.util.TransactionUtils;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public class TransactionListener implements Response.Listener<JSONObject> {

    private static final String LOG_TAG = TransactionListener.class.getSimpleName();

    /**
     * Optional; when null, a success is announced by a local broadcast instead.
     */
    private final TransactionCallback mCallback;

    /**
     * Builds a listener with no callback, so results are only broadcast.
     */
    public TransactionListener() {
        this(null);
    }

    public TransactionListener(TransactionCallback callback) {
        super();
        mCallback = callback;
    }

    @Override
    public void onResponse(final JSONObject response) {
        Log.e(LOG_TAG, "response: " + response.toString());

        // Built here but run later inside callInTransaction, so the parse, the lookup and every
        // write commit or roll back together.
        final Callable<CTCTransaction> transactionCall = new Callable<CTCTransaction>() {
            @Override
            public CTCTransaction call() throws Exception {

                Transaction transaction = null;
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    transaction = mapper.readValue(response.toString(), Transaction.class);
                } catch (final Exception e) {
                    Log.e(LOG_TAG, "Failed to parse json!", e);
                    // Rethrown so that callInTransaction aborts. ORMLite wraps a non-SQL exception
                    // in an SQLException, so a parse failure also lands in the catch block below.
                    throw new Exception("Failed to parse json!", e);
                }

                TrackingHelper.trackTimed("event.poll", "transaction.id", transaction.getId());

                CTCTransaction dbTransaction;
                final RuntimeExceptionDao<CTCTransaction, Integer> transactionDao = DatabaseAdapter.getInstance().getTransactionDao();

                // Looks the row up by the backend id; if several rows share it, only the first is
                // used.
                List<CTCTransaction> listTransaction = transactionDao
                        .queryForEq("backendId", transaction.getId());
                if (listTransaction == null || listTransaction.isEmpty()) {
                    dbTransaction = createTransaction(transaction);
                } else {
                    dbTransaction = listTransaction.get(0);
                    if (dbTransaction == null) {
                        createTransaction(transaction);
                    } else {
                        updateTransaction(dbTransaction, transaction);
                    }
                }

                return dbTransaction;
            }
        };

        // The database work runs through CTCApplication.execute rather than directly inside
        // onResponse.
        CTCApplication.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    final CTCTransaction transaction = TransactionManager.callInTransaction(
                            DatabaseAdapter.getInstance().getConnectionSource(), transactionCall);

                    if (mCallback != null) {
                        mCallback.onSuccess(transaction);
                    } else {
                        // The extra is a list so that receivers can handle several backend ids,
                        // even though this listener always sends exactly one.
                        final Intent intent = new Intent("ACTION_TRANSACTION_UPDATE");
                        final ArrayList<String> backendIds = new ArrayList<String>();
                        backendIds.add(transaction.getBackendId());
                        intent.putExtra("EXTRA_TRANSACTION_BACKEND_ID_ARRAY", backendIds);
                        CTCApplication.sendLocalBroadcast(intent);
                    }
                } catch (final SQLException e) {
                    Log.e(LOG_TAG, "Error in DB transaction", e);
                    if (mCallback != null) {
                        mCallback.onError(new VolleyError(e));
                    }
                }
            }
        });
    }

    /**
     * Merges backend data into an existing row. Each child object the backend sends is created
     * when it is missing or updated in place, and children the backend omits are left as stored.
     */
    public static void updateTransaction(final CTCTransaction dbTransaction, final Transaction backendTransaction) {
        // Reloads the stored row first, so the merge starts from what the database holds and not
        // from a possibly stale in-memory copy.
        DatabaseAdapter.getInstance().getTransactionDao().refresh(dbTransaction);

        // an error state is only replaced once the backend no longer reports the transaction as in progress
        if (TransactionUtils.isErrorState(dbTransaction.getState())) {
            // For example, a stored error state with a backend state of IN_PROGRESS keeps the
            // error, while any other backend state replaces it.
            if (!"IN_PROGRESS".equals(backendTransaction.getState())) {
                dbTransaction.setState(backendTransaction.getState());
            }
        } else {
            dbTransaction.setState(backendTransaction.getState());
        }

        if (backendTransaction.getPaymentRequests() != null) {
            if (dbTransaction.getPaymentRequests() == null) {
                // The update saves the state set above before the refresh, which would otherwise
                // reload the old state. The refresh then sets up the payment request collection so
                // that rows can be added to it.
                DatabaseAdapter.getInstance().getTransactionDao().update(dbTransaction);
                DatabaseAdapter.getInstance().getTransactionDao().refresh(dbTransaction);

                final List<PaymentRequest> paymentRequests = backendTransaction.getPaymentRequests();
                for (final PaymentRequest paymentRequest : paymentRequests) {
                    final CTCPaymentRequest dbPaymentRequest = new CTCPaymentRequest(paymentRequest);
                    // Adding to an ORMLite foreign collection inserts the row and links it to this
                    // transaction.
                    dbTransaction.getPaymentRequests().add(dbPaymentRequest);
                }
            } else {
                // Stored requests are paired with the backend list by position: the first stored
                // row takes index 0, the second takes index 1, and so on.
                int counter = 0;
                final ForeignCollection<CTCPaymentRequest> dbPaymentRequests = dbTransaction.getPaymentRequests();
                for (final CTCPaymentRequest dbPaymentRequest : dbPaymentRequests) {
                    dbPaymentRequest.applyData(backendTransaction.getPaymentRequests().get(counter));
                    DatabaseAdapter.getInstance().getPaymentRequestDao().update(dbPaymentRequest);
                    counter++;
                }
            }
        }

        if (backendTransaction.getInvoice() != null) {
            if (dbTransaction.getInvoice() == null) {
                // The invoice row is created first so that it has an id when the transaction
                // stores its reference; the product copy and voucher below follow the same order.
                final CTCInvoice invoice = new CTCInvoice(backendTransaction.getInvoice());
                DatabaseAdapter.getInstance().getInvoiceDao().create(invoice);
                dbTransaction.setInvoice(invoice);
            } else {
                // An existing invoice is changed in place and saved through its own DAO, so its id
                // and the transaction's reference stay the same.
                dbTransaction.getInvoice().applyData(backendTransaction.getInvoice());
                DatabaseAdapter.getInstance().getInvoiceDao().update(dbTransaction.getInvoice());
            }
        }

        if (backendTransaction.getProduct() != null) {
            if (dbTransaction.getProduct() == null) {
                final CTCProductCopy productCopy = new CTCProductCopy(backendTransaction.getProduct());
                DatabaseAdapter.getInstance().getProductCopyDao().create(productCopy);
                dbTransaction.setProduct(productCopy);
            } else {
                dbTransaction.getProduct().applyData(backendTransaction.getProduct());
                DatabaseAdapter.getInstance().getProductCopyDao().update(dbTransaction.getProduct());
            }
        }

        if (backendTransaction.getVoucher() != null) {
            if (dbTransaction.getVoucher() == null) {
                final CTCVoucher voucher = new CTCVoucher(backendTransaction.getVoucher());
                DatabaseAdapter.getInstance().getVoucherDao().create(voucher);
                dbTransaction.setVoucher(voucher);
            } else {
                dbTransaction.getVoucher().applyData(backendTransaction.getVoucher());
                DatabaseAdapter.getInstance().getVoucherDao().update(dbTransaction.getVoucher());
            }
        }

        // This write stores the new state and any newly set child references; the child rows
        // updated above are written by their own DAOs.
        DatabaseAdapter.getInstance().getTransactionDao().update(dbTransaction);
    }

    /**
     * Builds a new row from backend data and stamps the current time, in milliseconds, as its
     * creation date.
     */
    public static CTCTransaction createTransaction(final Transaction backendTransaction) {

        final CTCTransaction dbTransaction = new CTCTransaction();
        dbTransaction.setBackendId(backendTransaction.getId());
        dbTransaction.setCreationDate(System.currentTimeMillis());
        dbTransaction.setState(backendTransaction.getState());
        dbTransaction.setOrderId(backendTransaction.getOrderId());

        if (backendTransaction.getPaymentRequests() != null) {
            // The row must exist before payment requests can be attached: create assigns its id,
            // and refresh sets up the foreign collection the requests are added to.
            DatabaseAdapter.getInstance().getTransactionDao().create(dbTransaction);
            DatabaseAdapter.getInstance().getTransactionDao().refresh(dbTransaction);

            final List<PaymentRequest> paymentRequests = backendTransaction.getPaymentRequests();
            for (final PaymentRequest paymentRequest : paymentRequests) {
                final CTCPaymentRequest dbPaymentRequest = new CTCPaymentRequest(paymentRequest);
                dbTransaction.getPaymentRequests().add(dbPaymentRequest);
            }
        }

        if (backendTransaction.getInvoice() != null) {
            final CTCInvoice invoice = new CTCInvoice(backendTransaction.getInvoice());
            DatabaseAdapter.getInstance().getInvoiceDao().create(invoice);
            dbTransaction.setInvoice(invoice);
        }

        if (backendTransaction.getProduct() != null) {
            final CTCProductCopy productCopy = new CTCProductCopy(backendTransaction.getProduct());
            DatabaseAdapter.getInstance().getProductCopyDao().create(productCopy);
            dbTransaction.setProduct(productCopy);
        }

        if (backendTransaction.getVoucher() != null) {
            final CTCVoucher voucher = new CTCVoucher(backendTransaction.getVoucher());
            DatabaseAdapter.getInstance().getVoucherDao().create(voucher);
            dbTransaction.setVoucher(voucher);
        }

        // createOrUpdate covers both paths. With payment requests, the row was already created
        // above, so this call updates it with the child references; without them, this call is the
        // first insert.
        DatabaseAdapter.getInstance().getTransactionDao().createOrUpdate(dbTransaction);

        return dbTransaction;
    }
}
