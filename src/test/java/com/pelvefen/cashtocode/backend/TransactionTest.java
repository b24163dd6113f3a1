/*
 * Exercises the purchase flow against the StandInServer's payment side: creating a transaction
 * with its payment requests, learning through pulls that it was paid, sending a voucher state
 * change, and storing a transaction first seen in a list pull. Before each test, content is
 * synced, the device registered and its first transaction pull awaited, so every test starts with
 * products and a device id in place. createTransaction queues the same create request the app
 * sends and waits on its callback; collectTransactionUpdates gathers the backend ids from update
 * broadcasts for the tests that wait on a payment.
 */
package com.pelvefen.cashtocode.backend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pelvefen.cashtocode.BackendTestBase;
import com.pelvefen.cashtocode.CTCApplication;
import com.pelvefen.cashtocode.backend.listener.TransactionCallback;
import com.pelvefen.cashtocode.database.DatabaseAdapter;
import com.pelvefen.cashtocode.database.model.CTCBase;
import com.pelvefen.cashtocode.database.model.CTCInvoice;
import com.pelvefen.cashtocode.database.model.CTCPaymentRequest;
import com.pelvefen.cashtocode.database.model.CTCProduct;
import com.pelvefen.cashtocode.database.model.CTCTransaction;
import com.pelvefen.cashtocode.database.model.CTCVoucher;
import com.pelvefen.cashtocode.loader.PurchaseLoader;
import com.pelvefen.cashtocode.loader.TransactionFromProductLoader;

import org.junit.Before;
import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class TransactionTest extends BackendTestBase {

    /**
     * The device's backend id from registration; every transaction path at the server includes it.
     */
    private String mDeviceId;

    @Before
    public void syncAndRegister() throws Exception {
        syncContent();
        mDeviceId = registerDevice();
        // the first registration pulls the device's transactions; let that pull be done
        waitFor("first pull", () -> server.getRequestCount("/devices/" + mDeviceId + "/transactions") > 0);
    }

    @Test
    public void createsATransactionWithItsPaymentRequests() throws Exception {
        CTCTransaction transaction = createTransaction("prd-pixelhafen-10");

        assertEquals("IN_PROGRESS", transaction.getState());
        List<CTCPaymentRequest.PaymentPartner> partners = new ArrayList<>();
        for (CTCPaymentRequest request : transaction.getPaymentRequests()) {
            // Each payment code must be exactly 13 digits.
            assertTrue(request.getCode().matches("\\d{13}"));
            partners.add(request.getPaymentPartner());
        }
        // Three payment requests in all.
        assertEquals(3, partners.size());
        assertTrue(partners.contains(CTCPaymentRequest.PaymentPartner.BARZAHLEN));
        // the product copy keeps the small icon's asset id (one key name on both sides)
        DatabaseAdapter.getInstance().getProductCopyDao().refresh(transaction.getProduct());
        assertEquals("ast-prd-pixelhafen-10", transaction.getProduct().getProductSmallIcon());
        assertEquals("IN_PROGRESS", server.getTransaction(transaction.getBackendId()).get("state").asText());
        // the code screen finds it again for the product
        assertEquals(transaction.getId(), new TransactionFromProductLoader(CTCApplication.getInstance(), 0,
                "prd-pixelhafen-10").loadInBackground().getId());
    }

    @Test
    public void paidAtTheTillReachesSuccessThroughPolling() throws Exception {
        CTCTransaction transaction = createTransaction("prd-nordstern-20");
        Set<String> updated = collectTransactionUpdates();

        // The code screen starts the pulls once it shows the code (CodeActivity.setTransaction).
        String path = "/devices/" + mDeviceId + "/transactions";
        // Counts the pulls so far, so the wait below counts only the new ones.
        int before = server.getRequestCount(path);
        BackendController.getInstance().triggerTransactionPull(true);
        // the manual pull and the first timer pull (5 s on) still find it in progress
        waitFor("first timer pull", () -> server.getRequestCount(path) >= before + 2);
        // Paying only after those pulls means a later timer pull has to bring the change, which
        // shows the polling delivered it rather than the manual pull.
        server.pay(transaction.getPaymentRequests().iterator().next().getCode());
        // The update broadcast lists changed transactions by backend id, and the set filled by
        // collectTransactionUpdates is checked on each pass.
        waitFor("update broadcast", () -> updated.contains(transaction.getBackendId()));

        CTCTransaction stored = DatabaseAdapter.getInstance().getTransactionDao().queryForId(transaction.getId());
        assertEquals("SUCCESS", stored.getState());
        CTCInvoice invoice = stored.getInvoice();
        // Invoice and voucher are refreshed from their own tables before their fields are read.
        DatabaseAdapter.getInstance().getInvoiceDao().refresh(invoice);
        assertNotNull(invoice.getInvoiceNumber());
        assertEquals(2000, invoice.getGrossPrice());
        CTCVoucher voucher = stored.getVoucher();
        DatabaseAdapter.getInstance().getVoucherDao().refresh(voucher);
        assertEquals("UNREDEEMED", voucher.getState());
        // The voucher code stored in the app must equal the one the server holds for that
        // transaction.
        assertEquals(server.getTransaction(transaction.getBackendId()).path("voucher").path("code").asText(), voucher.getCode());
    }

    @Test
    public void voucherStateChangeReachesTheServer() throws Exception {
        CTCTransaction transaction = createTransaction("prd-kaufwelt-25");
        // Here the payment is made before any pull, so the manual pull below already brings the
        // paid state.
        server.pay(transaction.getPaymentRequests().iterator().next().getCode());
        Set<String> updated = collectTransactionUpdates();
        BackendController.getInstance().triggerTransactionPull(true);
        waitFor("update broadcast", () -> updated.contains(transaction.getBackendId()));

        // as the purchase detail's "code used" tick does
        CTCVoucher voucher = DatabaseAdapter.getInstance().getTransactionDao().queryForId(transaction.getId()).getVoucher();
        DatabaseAdapter.getInstance().getVoucherDao().refresh(voucher);
        voucher.setState("REDEEMED");
        DatabaseAdapter.getInstance().getVoucherDao().update(voucher);
        // After the local row is saved, the change is sent by queueing the update request with the
        // voucher as JSON.
        CTCApplication.getBackendQueue().add(BackendRequestFactory.getUpdateVoucherState(mDeviceId, voucher.getBackendId(), voucher.getAsJson()));

        // A redeemedAt on the stored voucher shows the server's answer was written back; the
        // server's own voucher state is checked afterwards.
        waitFor("redeemed at the server and back", () -> DatabaseAdapter.getInstance().getVoucherDao()
                .queryForId(voucher.getId()).getRedeemedAt() != null);
        assertEquals("REDEEMED", server.getTransaction(transaction.getBackendId()).path("voucher").path("state").asText());
    }

    @Test
    public void transactionFirstSeenInAListPullIsStoredOnce() throws Exception {
        // made at the server, but its answer never reached the app
        CTCProduct product = DatabaseAdapter.getInstance().getProductDao().queryForEq("backendId", "prd-klangkiste-15").get(0);
        // A raw HTTP POST creates the transaction at the server without the app, so the app first
        // learns of it through the pull below.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + "/devices/" + mDeviceId + "/transactions").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(product.getAsTransactionJson().toString().getBytes(StandardCharsets.UTF_8));
        }
        // The new transaction's id is read from the JSON response body.
        String backendId = new ObjectMapper().readTree(connection.getInputStream()).get("id").asText();

        BackendController.getInstance().triggerTransactionPull(true);
        waitFor("stored", () -> DatabaseAdapter.getInstance().getTransactionDao().queryForEq("backendId", backendId).size() > 0);

        int shown = 0;
        // The loader is run synchronously; counting its entries by backend id shows the pulled
        // transaction appears exactly once.
        for (CTCBase purchase : new PurchaseLoader(CTCApplication.getInstance(), 2).loadInBackground()) {
            shown += backendId.equals(((CTCTransaction) purchase).getBackendId()) ? 1 : 0;
        }
        assertEquals(1, shown);
    }

    /** Creates the transaction as the code screen does (TabCodeFragment.requestNewTransaction). */
    private CTCTransaction createTransaction(String productBackendId) throws Exception {
        CTCProduct product = DatabaseAdapter.getInstance().getProductDao().queryForEq("backendId", productBackendId).get(0);
        AtomicReference<Object> result = new AtomicReference<>();
        // The request goes on the app's backend queue, and its callback is delivered through the
        // main looper that waitFor idles.
        CTCApplication.getBackendQueue().add(BackendRequestFactory.getCreateTransactionsRequest(mDeviceId,
                product.getAsTransactionJson(), new TransactionCallback() {
                    @Override
                    public void onSuccess(CTCTransaction transaction) {
                        result.set(transaction);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // An error is stored in the same reference so the wait still ends; the
                        // cast below then throws ClassCastException instead of timing out.
                        result.set(error);
                    }
                }));
        waitFor("transaction", () -> result.get() != null);
        return (CTCTransaction) result.get();
    }

    private static Set<String> collectTransactionUpdates() {
        // A thread-safe set, shared between the receiver that fills it and the wait loops that
        // read it.
        Set<String> ids = ConcurrentHashMap.newKeySet();
        CTCApplication.registerLocalBroadcastReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // One broadcast can carry several backend ids, and all of them are added.
                ids.addAll(intent.getStringArrayListExtra("EXTRA_TRANSACTION_BACKEND_ID_ARRAY"));
            }
        }, new IntentFilter("ACTION_TRANSACTION_UPDATE"));
        return ids;
    }
}
