/*
 * Checks the two list screens for a sector, the brand overview and the offers overview, each
 * opened for the games sector of the synced content. openForGames syncs, resolves the sector's
 * local id, starts the screen with it and waits until the status view hides. click imitates a row
 * tap by building the row through the adapter and passing it to performItemClick, then returns
 * whatever intent was started. Positions count the header and footer rows too, so brands start at
 * 1 while the offers row is present and at 0 once it is gone.
 */
package com.pelvefen.cashtocode.browse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvefen.cashtocode.BackendTestBase;
import com.pelvefen.cashtocode.R;
import com.pelvefen.cashtocode.activity.BrandActivity;
import com.pelvefen.cashtocode.activity.BrandsOverviewActivity;
import com.pelvefen.cashtocode.activity.OffersOverviewActivity;
import com.pelvefen.cashtocode.activity.ProductActivity;
import com.pelvefen.cashtocode.database.DatabaseAdapter;
import com.pelvefen.cashtocode.database.model.CTCSectorOffer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class OverviewScreensTest extends BackendTestBase {

    /**
     * Both screens are waited on through brands_status_screen, so both layouts must contain a view
     * with that id or findViewById returns null and the wait throws.
     */
    private static <T extends Activity> T openForGames(Class<T> screen) throws Exception {
        syncContent();
        int gamesId = DatabaseAdapter.getInstance().getSectorDao().queryForEq("backendId", "sec-games").get(0).getId();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("EXTRA_SECTOR_ID", gamesId);
        final T activity = Robolectric.buildActivity(screen, intent).setup().get();
        waitFor("list", () -> activity.findViewById(R.id.brands_status_screen).getVisibility() == View.GONE);
        return activity;
    }

    /** Clicks a row as the list does and returns the screen it starts. */
    private static Intent click(Activity activity, int position) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        // The adapter's own item id is passed, as a real tap would pass it. The result is null
        // when the row started nothing, which is how the tests check the tax note.
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void brandsOverviewListsTheSectorsBrandsByTitleUnderTheOffersRow() throws Exception {
        BrandsOverviewActivity activity = openForGames(BrandsOverviewActivity.class);
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // offers header, two brands, tax footer
        assertEquals(4, list.getAdapter().getCount());
        // Position 1 is the first brand, directly below the offers header at 0.
        assertEquals("Nordstern Spiele", text(list.getAdapter().getView(1, null, list), R.id.brands_row_title));

        // Position 2 is the second brand; its name travels to the brand screen as
        // EXTRA_BRAND_NAME.
        Intent brand = click(activity, 2);
        assertEquals(BrandActivity.class.getName(), brand.getComponent().getClassName());
        assertEquals("Pixelhafen", brand.getStringExtra("EXTRA_BRAND_NAME"));
        assertEquals(OffersOverviewActivity.class.getName(), click(activity, 0).getComponent().getClassName());
        // the tax note opens nothing
        assertEquals(null, click(activity, 3));
    }

    @Test
    public void withoutOffersTheFirstRowIsABrandAndTheTaxNoteOpensNothing() throws Exception {
        syncContent();
        List<CTCSectorOffer> offers = DatabaseAdapter.getInstance().getSectorOfferDao().queryForAll();
        // Every sector offer is removed before the screen opens, so the overview is built with no
        // offers to show.
        DatabaseAdapter.getInstance().getSectorOfferDao().delete(offers);
        try {
            BrandsOverviewActivity activity = openForGames(BrandsOverviewActivity.class);
            final ListView list = (ListView) activity.findViewById(android.R.id.list);
            // The header count must have reached 0 before positions are read, otherwise position 0
            // would still be the offers row.
            waitFor("the offers row removed", () -> list.getHeaderViewsCount() == 0);
            assertEquals("Nordstern Spiele", click(activity, 0).getStringExtra("EXTRA_BRAND_NAME"));
            // Without the header the two brands are 0 and 1, and the tax footer moves from 3 to 2.
            assertEquals(null, click(activity, 2));
        } finally {
            // the tests of this class share the database
            for (CTCSectorOffer offer : offers) {
                // The objects read before the delete are written back, so later tests find the
                // same offers again.
                DatabaseAdapter.getInstance().getSectorOfferDao().create(offer);
            }
        }
    }

    @Test
    public void offersOverviewListsTheSectorsOffersAndOpensOne() throws Exception {
        OffersOverviewActivity activity = openForGames(OffersOverviewActivity.class);
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Two rows for the games sector, with no header or footer counted here.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Nordstern Spiele", text(list.getAdapter().getView(1, null, list), R.id.product_card_brand));

        // Row 1 opens the product screen and hands it the product name as an extra.
        Intent product = click(activity, 1);
        assertEquals(ProductActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("Nordstern €20", product.getStringExtra("EXTRA_PRODUCT_NAME"));
    }
}
