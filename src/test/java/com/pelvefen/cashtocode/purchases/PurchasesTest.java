/*
 * Builds purchases in different states at the payment server and checks how the app lists and
 * shows them. buy creates a transaction through the app's request queue, and pay and
 * redeemAtServer change it at the server. pull waits until the local database matches the server.
 * shownIds, page and status read a PurchasesActivity tab once its content has loaded. Tests call
 * buy, pay, an optional redeem and then pull before opening any activity, so the local states
 * already match the server's when the tabs load.
 */
package com.pelvefen.cashtocode.purchases;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.JsonNode;
import com.pelvefen.cashtocode.BackendTestBase;
import com.pelvefen.cashtocode.CTCApplication;
import com.pelvefen.cashtocode.R;
import com.pelvefen.cashtocode.activity.ChoosePOSActivity;
import com.pelvefen.cashtocode.activity.ProductActivity;
import com.pelvefen.cashtocode.activity.PurchaseDetailActivity;
import com.pelvefen.cashtocode.activity.PurchasesActivity;
import com.pelvefen.cashtocode.backend.BackendController;
import com.pelvefen.cashtocode.backend.BackendRequestFactory;
import com.pelvefen.cashtocode.backend.listener.TransactionCallback;
import com.pelvefen.cashtocode.database.DatabaseAdapter;
import com.pelvefen.cashtocode.database.model.CTCBase;
import com.pelvefen.cashtocode.database.model.CTCProduct;
import com.pelvefen.cashtocode.database.model.CTCTransaction;
import com.pelvefen.cashtocode.loader.PurchaseLoader;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PurchasesTest extends BackendTestBase {

    /** Creates a transaction for the product at the payments API, as the code screen does. */
    static CTCTransaction buy(String deviceId, CTCProduct product) throws Exception {
        // Holds what the callback sets, and waitFor polls it. onError does nothing, so a failed
        // request shows up only as waitFor never succeeding.
        final AtomicReference<CTCTransaction> created = new AtomicReference<>();
        CTCApplication.getBackendQueue().add(BackendRequestFactory.getCreateTransactionsRequest(deviceId,
                product.getAsTransactionJson(), new TransactionCallback() {
                    @Override
                    public void onSuccess(CTCTransaction transaction) {
                        created.set(transaction);
                    }

                    @Override
                    public void onError(VolleyError error) {
                    }
                }));
        waitFor("the new transaction", () -> created.get() != null);
        return created.get();
    }

    /** Pays the transaction's first payment code at the stand-in till. */
    static void pay(CTCTransaction transaction) {
        // The code is taken from the server's JSON for the transaction, not from the local copy,
        // and only the first payment request is paid.
        server.pay(server.getTransaction(transaction.getBackendId()).get("paymentRequests").get(0).get("code").asText());
    }

    /** Pulls all transactions of the device, as the app does at start, until it has the server's states. */
    static void pull(CTCTransaction... transactions) throws Exception {
        // The pull is started once, and the loop below only watches the database until it has
        // caught up.
        BackendController.getInstance().triggerTransactionPull(true);
        waitFor("the pulled transactions", () -> {
            for (CTCTransaction transaction : transactions) {
                JsonNode remote = server.getTransaction(transaction.getBackendId());
                CTCTransaction local = DatabaseAdapter.getInstance().getTransactionDao().queryForEq("backendId", transaction.getBackendId()).get(0);
                // A transaction still differs if its state differs, or if the server has a voucher
                // that is missing locally or has another state. For example, after redeemAtServer
                // the server says REDEEMED while the stored voucher keeps its earlier state, so
                // the condition stays false until a pull stores the change.
                if (!remote.get("state").asText().equals(local.getState()) || remote.has("voucher") && (local.getVoucher() == null
                        || !remote.get("voucher").get("state").asText().equals(local.getVoucher().getState()))) {
                    return false;
                }
            }
            return true;
        });
    }

    /** Marks the voucher redeemed at the payments API, as another device of the user would. */
    static void redeemAtServer(String deviceId, CTCTransaction transaction) throws Exception {
        String voucherId = server.getTransaction(transaction.getBackendId()).get("voucher").get("id").asText();
        // Posts a JSON body that sets the voucher's state directly at the server's
        // devices/deviceId/vouchers/voucherId path, bypassing the app. Any status other than 200
        // fails the test.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + "/devices/" + deviceId
                + "/vouchers/" + voucherId).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write("{\"state\":\"REDEEMED\"}".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
    }

    /** Opens the tab and returns the backend ids of the purchases it lists, once loaded. */
    static List<String> shownIds(PurchasesActivity activity, int tab) throws Exception {
        // tab indexes this array, so it must be 0, 1 or 2. page matches the same number against
        // each fragment's EXTRA_FILTER argument.
        int[] tabIds = {R.id.purchase_tab_purchased, R.id.purchase_tab_redeemed, R.id.purchase_tab_pending};
        activity.findViewById(tabIds[tab]).performClick();
        // loaded: the loading text is gone (a list) or replaced (the empty-list message)
        waitFor("tab " + tab, () -> page(activity, tab) != null && (status(activity, tab).getVisibility() == View.GONE
                || !activity.getString(R.string.loading).equals(status(activity, tab).getText().toString())));
        ListView list = (ListView) page(activity, tab).findViewById(android.R.id.list);
        List<String> ids = new ArrayList<>();
        // The loop adds nothing while the status view is visible, which is the empty-list message,
        // so an empty tab yields an empty list.
        for (int i = 0; status(activity, tab).getVisibility() == View.GONE && i < list.getCount(); i++) {
            ids.add(((CTCTransaction) list.getItemAtPosition(i)).getBackendId());
        }
        return ids;
    }

    static TextView status(PurchasesActivity activity, int filter) {
        return (TextView) page(activity, filter).findViewById(R.id.loading_screen);
    }

    /** The view of the tab's page, once the pager has made it. */
    static View page(PurchasesActivity activity, int filter) {
        // Fragments the pager has not yet made have no view and are skipped, as are null entries.
        // The result is null until the tab's page exists.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.getView() != null && fragment.getArguments().getInt(PurchasesActivity.EXTRA_FILTER) == filter) {
                return fragment.getView();
            }
        }
        return null;
    }

    @Test
    public void tabsShowBoughtRedeemedAndPendingPurchases() throws Exception {
        syncContent();
        String deviceId = registerDevice();
        List<CTCProduct> products = DatabaseAdapter.getInstance().getProductDao().queryForAll();
        CTCTransaction bought = buy(deviceId, products.get(0));
        CTCTransaction redeemed = buy(deviceId, products.get(1));
        CTCTransaction pending = buy(deviceId, products.get(2));
        // bought is paid only, redeemed is paid and then redeemed at the server, and pending is
        // never paid.
        pay(bought);
        pay(redeemed);
        redeemAtServer(deviceId, redeemed);
        // One pull covers all three, and the wait checks each transaction against the server.
        pull(bought, redeemed, pending);

        PurchasesActivity activity = Robolectric.buildActivity(PurchasesActivity.class).setup().get();

        List<String> boughtIds = shownIds(activity, PurchasesActivity.TAB_BOUGHT);
        List<String> redeemedIds = shownIds(activity, PurchasesActivity.TAB_REDEEMED);
        List<String> pendingIds = shownIds(activity, PurchasesActivity.TAB_PENDING);
        assertTrue(boughtIds.contains(bought.getBackendId()) && !boughtIds.contains(redeemed.getBackendId()));
        assertTrue(redeemedIds.contains(redeemed.getBackendId()) && !redeemedIds.contains(bought.getBackendId()));
        assertTrue(pendingIds.contains(pending.getBackendId()) && !pendingIds.contains(bought.getBackendId()));

        ListView pendingList = (ListView) page(activity, PurchasesActivity.EXTRA_FILTER_PENDING).findViewById(android.R.id.list);
        // Position and id are both the row index. A pending row opens ChoosePOSActivity for its
        // product instead of a purchase detail.
        pendingList.performItemClick(null, pendingIds.indexOf(pending.getBackendId()), pendingIds.indexOf(pending.getBackendId()));
        Intent choosePOS = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChoosePOSActivity.class.getName(), choosePOS.getComponent().getClassName());
        assertEquals(products.get(2).getBackendId(), choosePOS.getStringExtra("EXTRA_PRODUCT_BACKEND_ID"));
    }

    @Test
    public void markingACodeUsedReachesTheServerAndMovesItToRedeemed() throws Exception {
        syncContent();
        String deviceId = registerDevice();
        CTCTransaction transaction = buy(deviceId, DatabaseAdapter.getInstance().getProductDao().queryForAll().get(3));
        pay(transaction);
        pull(transaction);
        PurchasesActivity purchases = Robolectric.buildActivity(PurchasesActivity.class).setup().get();
        // The row is the purchase's index in the bought tab, which is reused as both position and
        // id for the click.
        int row = shownIds(purchases, PurchasesActivity.TAB_BOUGHT).indexOf(transaction.getBackendId());
        ((ListView) page(purchases, PurchasesActivity.EXTRA_FILTER_BOUGHT).findViewById(android.R.id.list)).performItemClick(null, row, row);
        Intent detailIntent = shadowOf(purchases).getNextStartedActivity();
        assertEquals(PurchaseDetailActivity.class.getName(), detailIntent.getComponent().getClassName());

        PurchaseDetailActivity detail = Robolectric.buildActivity(PurchaseDetailActivity.class, detailIntent).setup().get();
        // The detail screen has loaded once its loading view is gone; only then is the shown code
        // compared with the server's voucher code.
        waitFor("the detail", () -> detail.findViewById(R.id.loading_screen).getVisibility() == View.GONE);
        String voucherCode = server.getTransaction(transaction.getBackendId()).get("voucher").get("code").asText();
        assertEquals(voucherCode, ((TextView) detail.findViewById(R.id.redeemable_code)).getText().toString());
        detail.findViewById(R.id.fragment_purchase_detail_buy_again).performClick();
        assertEquals(ProductActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // The code-used button must send the redemption to the server; the test checks the
        // server's voucher state, not the local one.
        detail.findViewById(R.id.fragment_purchase_detail_code_used).performClick();
        waitFor("the voucher redeemed at the server", () -> "REDEEMED".equals(
                server.getTransaction(transaction.getBackendId()).get("voucher").get("state").asText()));

        // A new PurchasesActivity, so the tabs load again from the stored states after the
        // redemption.
        purchases = Robolectric.buildActivity(PurchasesActivity.class).setup().get();
        assertTrue(shownIds(purchases, PurchasesActivity.TAB_REDEEMED).contains(transaction.getBackendId()));
        assertTrue(!shownIds(purchases, PurchasesActivity.TAB_BOUGHT).contains(transaction.getBackendId()));
    }

    /** A voucher state that changes at the server after the app has stored the voucher. */
    @Test
    public void aPullStoresAVoucherRedeemedElsewhere() throws Exception {
        syncContent();
        String deviceId = registerDevice();
        CTCTransaction transaction = buy(deviceId, DatabaseAdapter.getInstance().getProductDao().queryForAll().get(4));
        pay(transaction);
        pull(transaction);
        // The second pull must update a voucher already stored by the first pull, not only add new
        // ones.
        redeemAtServer(deviceId, transaction);
        pull(transaction);

        List<String> redeemedIds = new ArrayList<>();
        // Calls the loader's loadInBackground directly on the test thread for the redeemed filter,
        // without any activity, and collects the backend ids of the purchases it returns.
        for (CTCBase purchase : new PurchaseLoader(CTCApplication.getInstance(), PurchasesActivity.EXTRA_FILTER_REDEEMED).loadInBackground()) {
            redeemedIds.add(((CTCTransaction) purchase).getBackendId());
        }
        assertTrue(redeemedIds.contains(transaction.getBackendId()));
    }
}
