/*
 * Checks the shop screen: it shows the sector tabs, teasers, brands and deals for the current
 * sector, switches sector on a tab click, and on start picks the sector kept in PreferenceHelper.
 * Each check waits for the progress view to hide and a content view to show, because loading runs
 * asynchronously. firstBrandOfNewShop builds a fresh activity each time, so the start-up choice of
 * sector is what gets tested.
 */
package com.pelvefen.cashtocode.browse;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvefen.cashtocode.BackendTestBase;
import com.pelvefen.cashtocode.R;
import com.pelvefen.cashtocode.activity.BrandActivity;
import com.pelvefen.cashtocode.activity.ProductActivity;
import com.pelvefen.cashtocode.activity.ShopActivity;
import com.pelvefen.cashtocode.database.DatabaseAdapter;
import com.pelvefen.cashtocode.util.PreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ShopScreenTest extends BackendTestBase {

    @Test
    public void showsTheSelectedSectorAndSwitchesSector() throws Exception {
        syncContent();
        final ShopActivity activity = Robolectric.buildActivity(ShopActivity.class).setup().get();
        // Both conditions must hold together, so the assertions only ever see a load that has
        // finished.
        waitFor("shop content", () -> activity.findViewById(R.id.shop_progress).getVisibility() == View.GONE
                && activity.findViewById(R.id.deals).getVisibility() == View.VISIBLE);

        TextView games = (TextView) activity.findViewById(R.id.botton_shop_sector_left);
        TextView shopping = (TextView) activity.findViewById(R.id.botton_shop_sector_right);
        assertEquals("Games", games.getText().toString());
        assertEquals("Shopping", shopping.getText().toString());
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.shop_teaser)).getAdapter().getCount());
        LinearLayout brands = (LinearLayout) activity.findViewById(R.id.brands);
        assertEquals("Pixelhafen", ((TextView) brands.getChildAt(0).findViewById(R.id.brand_item_text)).getText().toString());
        // Games shows two deals and shopping one, which lets the wait below tell that the other
        // sector has been drawn.
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.deals)).getChildCount());

        shopping.performClick();
        // The deal count of 1 is part of the wait because the progress view alone may already be
        // gone from the first load.
        waitFor("other sector", () -> activity.findViewById(R.id.shop_progress).getVisibility() == View.GONE
                && ((LinearLayout) activity.findViewById(R.id.deals)).getChildCount() == 1);
        assertEquals("Kaufwelt", ((TextView) brands.getChildAt(0).findViewById(R.id.brand_item_text)).getText().toString());
        // The third brand slot stays a child of the layout but is hidden rather than removed.
        assertEquals(View.GONE, brands.getChildAt(2).getVisibility());

        // Child 1 is the second brand of the shopping sector; its name is passed to the brand
        // screen.
        brands.getChildAt(1).performClick();
        Intent brand = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrandActivity.class.getName(), brand.getComponent().getClassName());
        assertEquals("Klangkiste", brand.getStringExtra("EXTRA_BRAND_NAME"));
        // the shopping teaser leads to its product
        ((ViewPager) activity.findViewById(R.id.shop_teaser)).getChildAt(0).performClick();
        Intent teaser = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), teaser.getComponent().getClassName());
        assertEquals("Kaufwelt €50", teaser.getStringExtra("EXTRA_PRODUCT_NAME"));
    }

    @Test
    public void opensOnTheStoredSectorAndFallsBackToTheFirstWhenItIsGone() throws Exception {
        syncContent();
        int shoppingId = DatabaseAdapter.getInstance().getSectorDao().queryForEq("backendId", "sec-shopping").get(0).getId();
        // A stored sector id that exists must be the one the shop opens on.
        PreferenceHelper.setLastSector(shoppingId);
        assertEquals("Kaufwelt", firstBrandOfNewShop());

        // 9999 is expected to match no sector, so the shop falls back to the first sector and
        // stores that sector's id in its place, as the next assertion checks.
        PreferenceHelper.setLastSector(9999);
        assertEquals("Pixelhafen", firstBrandOfNewShop());
        assertEquals(DatabaseAdapter.getInstance().getSectorDao().queryForEq("backendId", "sec-games").get(0).getId(),
                PreferenceHelper.getLastSector());
    }

    private static String firstBrandOfNewShop() throws Exception {
        final ShopActivity activity = Robolectric.buildActivity(ShopActivity.class).setup().get();
        waitFor("shop content", () -> activity.findViewById(R.id.shop_progress).getVisibility() == View.GONE
                && activity.findViewById(R.id.brands_frame).getVisibility() == View.VISIBLE);
        // findViewById returns the first brand_item_text in the tree, which is the first brand
        // shown.
        return ((TextView) activity.findViewById(R.id.brand_item_text)).getText().toString();
    }
}
