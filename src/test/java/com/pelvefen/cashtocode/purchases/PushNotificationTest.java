/*
 * Delivers pushes through PushManager and inspects the intents behind the resulting notification.
 * With a transactionId extra, the notification opens ShopActivity, PurchasesActivity and a
 * PurchaseDetailActivity for that purchase, in that order; without one it opens SplashActivity.
 * stopPolling cancels BackendController's private poll timer by reflection. After that, only the
 * detail screen can discover a payment made at the server.
 */
package com.pelvefen.cashtocode.purchases;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelvefen.cashtocode.BackendTestBase;
import com.pelvefen.cashtocode.CTCApplication;
import com.pelvefen.cashtocode.R;
import com.pelvefen.cashtocode.activity.PurchaseDetailActivity;
import com.pelvefen.cashtocode.activity.PurchasesActivity;
import com.pelvefen.cashtocode.activity.ShopActivity;
import com.pelvefen.cashtocode.activity.SplashActivity;
import com.pelvefen.cashtocode.activity.TransactionActivity;
import com.pelvefen.cashtocode.backend.BackendController;
import com.pelvefen.cashtocode.database.DatabaseAdapter;
import com.pelvefen.cashtocode.database.model.CTCTransaction;
import com.urbanairship.push.PushManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PushNotificationTest extends BackendTestBase {

    /** Shows a push as the push service would, and returns the intents its notification opens. */
    static Intent[] push(Map<String, String> extras) {
        PushManager.shared().deliverPush("Dein Code ist bezahlt", extras);
        NotificationManager manager = (NotificationManager) CTCApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is read back under a null tag and id 1001. getSavedIntents returns the
        // pending intent's intents in order, so index 0 is the bottom of the stack and the last
        // index is the screen in front.
        return shadowOf(shadowOf(manager).getNotification(null, 1001).contentIntent).getSavedIntents();
    }

    /** Ends the app's timer polling, as when its process has ended since the purchase. */
    static void stopPolling() throws Exception {
        // mPollTimer is private, so it is reached by reflection and made accessible.
        final Field timer = BackendController.class.getDeclaredField("mPollTimer");
        timer.setAccessible(true);
        final AtomicBoolean stopped = new AtomicBoolean();
        // on the executor, which runs the pulls that schedule the timer
        CTCApplication.execute(() -> {
            try {
                Timer pollTimer = (Timer) timer.get(BackendController.getInstance());
                if (pollTimer != null) {
                    pollTimer.cancel();
                }
                stopped.set(true);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
        waitFor("the end of the polling", stopped::get);
    }

    static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void aPushWithATransactionIdOpensThatPurchaseOverShopAndPurchases() throws Exception {
        syncContent();
        String deviceId = registerDevice();
        CTCTransaction transaction = PurchasesTest.buy(deviceId, DatabaseAdapter.getInstance().getProductDao().queryForAll().get(0));
        PurchasesTest.pay(transaction);
        // The pull stores the voucher locally before the push, so the detail screen can show it
        // straight away.
        PurchasesTest.pull(transaction);

        Intent[] intents = push(Collections.singletonMap("transactionId", transaction.getBackendId()));

        assertEquals(ShopActivity.class.getName(), className(intents[0]));
        assertEquals(PurchasesActivity.class.getName(), className(intents[1]));
        // Only the last intent, the detail screen, is started, and its code must match the
        // server's voucher code.
        PurchaseDetailActivity detail = Robolectric.buildActivity(PurchaseDetailActivity.class, intents[2]).setup().get();
        waitFor("the detail", () -> detail.findViewById(R.id.loading_screen).getVisibility() == View.GONE);
        assertEquals(server.getTransaction(transaction.getBackendId()).get("voucher").get("code").asText(),
                ((TextView) detail.findViewById(R.id.redeemable_code)).getText().toString());
    }

    @Test
    public void aPushWithoutTransactionIdOpensTheSplashScreen() {
        assertEquals(SplashActivity.class.getName(), className(push(Collections.<String, String>emptyMap())[0]));
        // A null extras map falls back to the splash screen just as an empty one does.
        assertEquals(SplashActivity.class.getName(), className(push(null)[0]));
    }

    /** The push can come after the app's polling has ended, before it has seen the payment. */
    @Test
    public void aPushedPurchaseNotYetPaidHereOpensThePaidScreenAfterThePoll() throws Exception {
        syncContent();
        String deviceId = registerDevice();
        CTCTransaction transaction = PurchasesTest.buy(deviceId, DatabaseAdapter.getInstance().getProductDao().queryForAll().get(1));
        // Polling stops before the payment, so the app never pulls the paid state by itself.
        stopPolling();
        PurchasesTest.pay(transaction);

        Intent[] intents = push(Collections.singletonMap("transactionId", transaction.getBackendId()));
        PurchaseDetailActivity detail = Robolectric.buildActivity(PurchaseDetailActivity.class, intents[2]).setup().get();
        // The detail screen must find the payment on its own and start TransactionActivity, which
        // the test polls for.
        waitFor("the paid screen", () -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent paid = shadowOf(detail).getNextStartedActivity();
        assertEquals(TransactionActivity.class.getName(), className(paid));
        TransactionActivity paidScreen = Robolectric.buildActivity(TransactionActivity.class, paid).setup().get();
        assertEquals(server.getTransaction(transaction.getBackendId()).get("voucher").get("code").asText(),
                ((TextView) paidScreen.findViewById(R.id.redeemable_code)).getText().toString());
    }
}
