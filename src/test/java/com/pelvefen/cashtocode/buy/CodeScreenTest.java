/*
 * Drives the code screen against the payment server that BackendTestBase provides. product syncs
 * the catalogue, registers the device and returns a stored product. codeScreen builds the intent
 * for CodeActivity, and waitForCode waits until the screen shows a code. Each test then finds the
 * transaction the screen created with newestTransaction and checks it in two places: on the server
 * through server, and locally through the DAO or a raw query. The helpers are static and
 * package-visible, so other tests of the package can call them. product must run first because the
 * intent carries the product's local database id.
 */
package com.pelvefen.cashtocode.buy;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvefen.cashtocode.BackendTestBase;
import com.pelvefen.cashtocode.R;
import com.pelvefen.cashtocode.activity.CodeActivity;
import com.pelvefen.cashtocode.activity.ManualTransactionActivity;
import com.pelvefen.cashtocode.activity.TransactionActivity;
import com.pelvefen.cashtocode.backend.BackendController;
import com.pelvefen.cashtocode.contentful.PointOfSaleType;
import com.pelvefen.cashtocode.database.DatabaseAdapter;
import com.pelvefen.cashtocode.database.model.CTCPaymentRequest;
import com.pelvefen.cashtocode.database.model.CTCProduct;
import com.pelvefen.cashtocode.database.model.CTCTransaction;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CodeScreenTest extends BackendTestBase {

    /** A product of the synced catalogue, once the device is registered. */
    static CTCProduct product(String backendId) throws Exception {
        syncContent();
        registerDevice();
        return DatabaseAdapter.getInstance().getProductDao().queryForEq("backendId", backendId).get(0);
    }

    /** The code screen for the product as the POS choice opens it for a Lekkerland kiosk. */
    static CodeActivity startCodeScreen(CTCProduct product) {
        return codeScreen(product).setup().get();
    }

    /**
     * Returns the controller unstarted so a test can drive the lifecycle itself, as the rotation
     * test does with recreate. The extras carry the product's local id, the payment partner and
     * the point-of-sale type under the keys shown.
     */
    static ActivityController<CodeActivity> codeScreen(CTCProduct product) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CodeActivity.class)
                .putExtra("EXTRA_PRODUCT_ID", product.getId())
                .putExtra("EXTRA_PAYMENT_PARTNER", CTCPaymentRequest.PaymentPartner.NAHZAHLEN)
                .putExtra("EXTRA_POS_TYPE", PointOfSaleType.LEKKERLAND);
        return Robolectric.buildActivity(CodeActivity.class, intent);
    }

    /**
     * The view is looked up once on the activity passed in. After recreate the caller must pass
     * the new instance, as the rotation test does.
     */
    static void waitForCode(CodeActivity activity) throws Exception {
        final TextView code = (TextView) activity.findViewById(R.id.barcode_view_barcode_code);
        waitFor("the code", () -> code.getText().length() > 0);
    }

    private static CodeActivity openCodeScreen() throws Exception {
        CodeActivity activity = startCodeScreen(product("prd-pixelhafen-10"));
        waitForCode(activity);
        return activity;
    }

    /** The transaction the code screen created (the tests of this class share the database). */
    private static CTCTransaction newestTransaction() throws Exception {
        return DatabaseAdapter.getInstance().getTransactionDao().queryBuilder().orderBy("id", false).queryForFirst();
    }

    /** The transaction's state as stored; the DAO's object cache may hold an older instance. */
    private static String storedState(CTCTransaction transaction) throws Exception {
        // The id is bound as a string parameter, and getFirstResult()[0] is the single selected
        // column of the single row.
        return DatabaseAdapter.getInstance().getTransactionDao()
                .queryRaw("select state from ctctransaction where id = ?", String.valueOf(transaction.getId()))
                .getFirstResult()[0];
    }

    /**
     * Returns the code of the first payment request whose partner matches, or null when none does.
     */
    private static String codeOf(CTCTransaction transaction, CTCPaymentRequest.PaymentPartner partner) {
        for (CTCPaymentRequest request : transaction.getPaymentRequests()) {
            if (request.getPaymentPartner() == partner) {
                return request.getCode();
            }
        }
        return null;
    }

    @Test
    public void createsATransactionAndDrawsItsBarcode() throws Exception {
        CodeActivity activity = openCodeScreen();

        CTCTransaction transaction = newestTransaction();
        // On the server the newly created transaction has not been paid yet.
        assertEquals("IN_PROGRESS", server.getTransaction(transaction.getBackendId()).get("state").asText());
        String code = codeOf(transaction, CTCPaymentRequest.PaymentPartner.NAHZAHLEN);
        assertTrue(code.matches("\\d{13}"));
        String shown = ((TextView) activity.findViewById(R.id.barcode_view_barcode_code)).getText().toString();
        // The screen may group the digits with spaces, so spaces are removed before comparing with
        // the stored code.
        assertEquals(code, shown.replace(" ", ""));
        BitmapDrawable barcode = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.barcode_view)).getDrawable();
        assertTrue(barcode.getBitmap().getWidth() >= 95);
        // the kiosk's header with its instructions button
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nahzahlen_instructions_button).getVisibility());
    }

    @Test
    public void payingTheCodeAtTheTillShowsTheVoucher() throws Exception {
        CodeActivity activity = openCodeScreen();
        CTCTransaction transaction = newestTransaction();

        // Paying the code at the server returns the transaction with its voucher; that voucher's
        // code is what the paid screen must show.
        String voucher = server.pay(codeOf(transaction, CTCPaymentRequest.PaymentPartner.NAHZAHLEN))
                .get("voucher").get("code").asText();
        final ShadowActivity screen = shadowOf(activity);
        // The screen learns of the payment asynchronously, so the test polls until it has started
        // another activity instead of checking at once.
        waitFor("the paid screen", () -> screen.peekNextStartedActivity() != null);
        Intent paid = screen.getNextStartedActivity();
        assertEquals(TransactionActivity.class.getName(), paid.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // The started intent is fed to a fresh TransactionActivity, as the system would launch it.
        TransactionActivity transactionActivity = Robolectric.buildActivity(TransactionActivity.class, paid).setup().get();
        assertEquals(voucher, ((TextView) transactionActivity.findViewById(R.id.redeemable_code)).getText().toString());
        assertEquals("SUCCESS", newestTransaction().getState());
    }

    @Test
    public void cancellingAnAlreadyPaidCodeAbortsItHere() throws Exception {
        CodeActivity activity = openCodeScreen();
        CTCTransaction transaction = newestTransaction();

        // This control leads to ManualTransactionActivity, whose cancel button is then clicked on
        // a separately built instance.
        activity.findViewById(R.id.fragment_code_unlock_yourself).performClick();
        Intent manual = shadowOf(activity).getNextStartedActivity();
        assertEquals(ManualTransactionActivity.class.getName(), manual.getComponent().getClassName());
        ManualTransactionActivity manualActivity = Robolectric.buildActivity(ManualTransactionActivity.class, manual).setup().get();
        manualActivity.findViewById(R.id.manual_transaction_cancel).performClick();

        assertTrue(manualActivity.isFinishing());
        // storedState is used because transaction is the instance read before the cancel.
        assertEquals("ABORTED", storedState(transaction));
        // the payments API is not told, and the app keeps its abort while the API reports the
        // transaction in progress
        assertEquals("IN_PROGRESS", server.getTransaction(transaction.getBackendId()).get("state").asText());
        // The pull runs inside awaitBroadcast with the transaction update action, and the state is
        // read again only after that. The check therefore sees the result of a pull that found the
        // transaction still in progress on the server.
        awaitBroadcast(() -> BackendController.getInstance().triggerTransactionPull(true), "ACTION_TRANSACTION_UPDATE");
        assertEquals("ABORTED", storedState(transaction));
    }

    @Test
    public void aRotatedCodeScreenKeepsOneMapPreviewInItsDetails() throws Exception {
        // setup runs create, start and resume. recreate then tears the activity down and rebuilds
        // it with the same intent, as a rotation does.
        ActivityController<CodeActivity> controller = codeScreen(product("prd-pixelhafen-10")).setup();
        waitForCode(controller.get());
        controller.recreate();
        waitForCode(controller.get());
        // Exactly one child means the map preview was not added a second time when the activity
        // was rebuilt.
        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.fragment_details_pos_container)).getChildCount());
    }

    @Test
    public void aProductGoneFromTheCatalogueShowsTheErrorAndCloses() throws Exception {
        // The product is synced and then deleted locally, so the id in the intent matches no row.
        CTCProduct gone = product("prd-nordstern-20");
        DatabaseAdapter.getInstance().getProductDao().delete(gone);
        final CodeActivity activity = startCodeScreen(gone);
        // The screen is expected to show its error layout and finish itself, without a code ever
        // appearing.
        waitFor("the error screen", () -> activity.findViewById(R.id.relative_layout_barcode_view_error).getVisibility() == View.VISIBLE);
        assertTrue(activity.isFinishing());
    }
}
