/*
 * Drives the brand and product screens under Robolectric against content synced from the backend,
 * checking what each screen lays out and which screen its clicks start. Every test first calls
 * syncContent so the database holds the catalogue, then turns a backend id into the local row id
 * with idOf, because the activities take local ids in their extras. Loading runs asynchronously,
 * so each test uses waitFor on a status or button view before it asserts anything. Clicks are
 * checked through the shadow's next started intent; the target screen is never launched.
 */
package com.pelvefen.cashtocode.browse;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvefen.cashtocode.BackendTestBase;
import com.pelvefen.cashtocode.R;
import com.pelvefen.cashtocode.activity.BrandActivity;
import com.pelvefen.cashtocode.activity.ChoosePOSActivity;
import com.pelvefen.cashtocode.activity.ProductActivity;
import com.pelvefen.cashtocode.database.DatabaseAdapter;
import com.pelvefen.cashtocode.widget.CTCGroupView;
import com.pelvefen.cashtocode.widget.ProductCardLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BrandProductScreensTest extends BackendTestBase {

    /**
     * Looks up rows by the backendId column in the brand DAO when brand is true and in the product
     * DAO otherwise, and returns the first row's local id. get(0) throws when nothing matches, so
     * the backend id must be part of the synced content.
     */
    private static int idOf(String backendId, boolean brand) {
        return (brand ? DatabaseAdapter.getInstance().getBrandDao().queryForEq("backendId", backendId)
                : DatabaseAdapter.getInstance().getProductDao().queryForEq("backendId", backendId)).get(0).getId();
    }

    @Test
    public void brandPageShowsItsGroupWithItsProducts() throws Exception {
        syncContent();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrandActivity.class)
                .putExtra("EXTRA_BRAND_ID", idOf("brd-pixelhafen", true)).putExtra("EXTRA_BRAND_NAME", "Pixelhafen");
        final BrandActivity activity = Robolectric.buildActivity(BrandActivity.class, intent).setup().get();
        // The status view goes GONE only once the brand has loaded; asserting before that would
        // read a layout that is not yet filled.
        waitFor("brand", () -> activity.findViewById(R.id.brand_status_screen).getVisibility() == View.GONE);

        LinearLayout content = (LinearLayout) activity.findViewById(R.id.brand_fragment_content);
        // header, count, no-articles text; then the group, its two cards and the tax note
        assertEquals(7, content.getChildCount());
        // With three leading children before it, the group sits at index 3, its cards at 4 and 5,
        // and the tax note at 6, giving the count of 7.
        assertTrue(content.getChildAt(3) instanceof CTCGroupView);
        assertEquals("Pixelhafen credit", ((TextView) content.getChildAt(3).findViewById(R.id.ctc_group_title)).getText().toString());
        assertEquals("2 Artikel", ((TextView) activity.findViewById(R.id.brand_fragment_article_count)).getText().toString());
        // Index 5 is the second of the two cards, so this checks card order as well as content.
        ProductCardLayout card = (ProductCardLayout) content.getChildAt(5);
        assertEquals("Pixelhafen €25", ((TextView) card.findViewById(R.id.product_card_title)).getText().toString());

        card.performClick();
        // getNextStartedActivity takes the intent the click started, so each started screen is
        // read exactly once.
        Intent product = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), product.getComponent().getClassName());
        // The product screen gets the local id, not the backend id, which is why idOf is used for
        // the comparison.
        assertEquals(idOf("prd-pixelhafen-25", false), product.getIntExtra("EXTRA_PRODUCT_ID", -1));
    }

    @Test
    public void productPageOpensThePointOfSaleChoiceOnBuy() throws Exception {
        syncContent();
        int productId = idOf("prd-kaufwelt-50", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductActivity.class).putExtra("EXTRA_PRODUCT_ID", productId);
        ActivityController<ProductActivity> controller = Robolectric.buildActivity(ProductActivity.class, intent).setup();
        // turned once: the page keeps one map preview
        controller.recreate();
        final ProductActivity activity = controller.get();
        // The button frame becomes VISIBLE only when the product has loaded, which makes it the
        // signal to wait for.
        waitFor("product", () -> activity.findViewById(R.id.fragment_product_button_frame).getVisibility() == View.VISIBLE);
        assertEquals("Kaufwelt €50", ((TextView) activity.findViewById(R.id.product_card_title)).getText().toString());
        // After the recreate above, exactly one child must be in the container, so a rebuilt page
        // must not add a second preview.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.preview_map_container)).getChildCount());

        activity.findViewById(R.id.fragment_product_button).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChoosePOSActivity.class.getName(), next.getComponent().getClassName());
        // The point-of-sale choice is handed the same local product id the product screen was
        // started with.
        assertEquals(productId, next.getIntExtra("EXTRA_PRODUCT_ID", -1));
    }

    @Test
    public void unknownBrandAndProductSayNotFoundAndOfferNoBuying() throws Exception {
        syncContent();
        // 9999 is expected to match no brand row, so the screen must take its not-found path.
        final BrandActivity brand = Robolectric.buildActivity(BrandActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BrandActivity.class).putExtra("EXTRA_BRAND_ID", 9999)).setup().get();
        final TextView brandStatus = (TextView) brand.findViewById(R.id.brand_status_screen);
        // The wait ends only when the status text equals the no_brand string, which marks that the
        // lookup has finished.
        waitFor("brand status", () -> brandStatus.getText().toString().equals(brand.getString(R.string.no_brand)));
        assertEquals(View.VISIBLE, brandStatus.getVisibility());

        final ProductActivity product = Robolectric.buildActivity(ProductActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProductActivity.class).putExtra("EXTRA_PRODUCT_ID", 9999)).setup().get();
        final TextView productStatus = (TextView) product.findViewById(R.id.product_status_screen);
        waitFor("product status", () -> productStatus.getText().toString().equals(product.getString(R.string.no_article)));
        // With an unknown product the button frame stays GONE, so there is nothing to tap to buy.
        assertEquals(View.GONE, product.findViewById(R.id.fragment_product_button_frame).getVisibility());
    }
}
