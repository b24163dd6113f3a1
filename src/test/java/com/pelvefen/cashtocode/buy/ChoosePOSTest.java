/*
 * Checks the point-of-sale choice: with a last known GPS fix set on the shadow LocationManager,
 * the screen lists the points of sale under a header that counts them, and a tap on the first one
 * opens the code screen. The code screen must receive the product id together with the payment
 * partner and the point-of-sale type as extras.
 */
package com.pelvefen.cashtocode.buy;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvefen.cashtocode.BackendTestBase;
import com.pelvefen.cashtocode.R;
import com.pelvefen.cashtocode.activity.ChoosePOSActivity;
import com.pelvefen.cashtocode.activity.CodeActivity;
import com.pelvefen.cashtocode.contentful.POS;
import com.pelvefen.cashtocode.contentful.PointOfSaleType;
import com.pelvefen.cashtocode.database.DatabaseAdapter;
import com.pelvefen.cashtocode.database.model.CTCPaymentRequest;
import com.pelvefen.cashtocode.database.model.CTCProduct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ChoosePOSTest extends BackendTestBase {

    @Test
    public void listsTheNearestPOSAndOpensTheCodeScreen() throws Exception {
        syncContent();
        CTCProduct product = (CTCProduct) DatabaseAdapter.getInstance().getProductDao().queryForAll().get(0);
        Context context = RuntimeEnvironment.getApplication();
        // The fix is set before the activity is built, so it is already there when the screen asks
        // for a location.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, LocationFetcherTest.fix(52.52, 13.40, 30));

        ChoosePOSActivity activity = Robolectric.buildActivity(ChoosePOSActivity.class,
                ChoosePOSActivity.createStartIntent(context, product.getId())).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.list);
        // Waits until the adapter is set and holds at least one row beyond its headers.
        waitFor("the POS list", () -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());

        // the header above the rows tells how many POS were found
        int first = list.getHeaderViewsCount();
        // Position 0 is the header; its count of 9 must match the rows counted on the next line.
        assertEquals("9 Verkaufsstellen gefunden", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        assertEquals(9, list.getAdapter().getCount() - first);
        // The first row after the headers is expected to be the nearest point of sale to the fix.
        POS nearest = (POS) list.getAdapter().getItem(first);
        assertEquals("Kiosk Alexanderplatz", nearest.getTitle());
        // The row view built by the adapter is clicked directly, as the user would tap it.
        list.getAdapter().getView(first, null, list).performClick();

        Intent code = shadowOf(activity).getNextStartedActivity();
        assertEquals(CodeActivity.class.getName(), code.getComponent().getClassName());
        assertEquals(product.getId(), code.getIntExtra("EXTRA_PRODUCT_ID", -1));
        // Partner and point-of-sale type travel as serializable extras and must equal the enum
        // constants.
        assertEquals(CTCPaymentRequest.PaymentPartner.NAHZAHLEN, code.getSerializableExtra("EXTRA_PAYMENT_PARTNER"));
        assertEquals(PointOfSaleType.LEKKERLAND, code.getSerializableExtra("EXTRA_POS_TYPE"));
    }
}
