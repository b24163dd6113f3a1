/*
 * Walks the navigation drawer of ShopActivity after a content sync, clicking each item and
 * checking which activity it starts. The shop's own item starts nothing; every other item's intent
 * must name the expected class and is then used to build that activity, which must not finish at
 * once. Screens with their own drawer entry must show that entry highlighted, while the four
 * WebViewActivity entries are told apart by the action bar title they set.
 */
package com.pelvefen.cashtocode.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.pelvefen.cashtocode.BackendTestBase;
import com.pelvefen.cashtocode.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class DrawerTest extends BackendTestBase {

    @Test
    public void eachDrawerItemOpensItsScreen() throws Exception {
        syncContent();
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        assertSelected(shop, R.id.navdrawer_title_shop);

        // the shop's own item only closes the drawer
        shop.findViewById(R.id.navdrawer_title_shop).performClick();
        // Null means no activity was started, so the click only closed the drawer.
        assertNull(shadowOf(shop).getNextStartedActivity());

        // Each row holds the item id, the expected activity and, for WebViewActivity only, the
        // string resource its title must equal; the third column is read only for that class.
        Object[][] items = {
                {R.id.navdrawer_title_pos_search, MapActivity.class},
                {R.id.navdrawer_title_purchased, PurchasesActivity.class},
                {R.id.navdrawer_title_how_to, TutorialActivity.class},
                {R.id.navdrawer_title_contact, ContactActivity.class},
                {R.id.navdrawer_title_imprint, WebViewActivity.class, R.string.title_activity_imprint},
                {R.id.navdrawer_title_tos, WebViewActivity.class, R.string.title_activity_tos},
                {R.id.navdrawer_title_privacy, WebViewActivity.class, R.string.title_activity_privacy},
                {R.id.navdrawer_title_license, WebViewActivity.class, R.string.title_activity_license}};
        for (Object[] item : items) {
            int id = (Integer) item[0];
            shop.findViewById(id).performClick();
            // getNextStartedActivity consumes the intent, so each pass sees only what its own
            // click started.
            Intent intent = shadowOf(shop).getNextStartedActivity();
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) item[1];
            assertEquals(screen.getName(), intent.getComponent().getClassName());

            // The activity is built from the captured intent, so it receives any extras the drawer
            // item put on it.
            Activity opened = Robolectric.buildActivity(screen, intent).setup().get();
            assertFalse(screen.getSimpleName(), opened.isFinishing());
            // WebViewActivity serves four items, so instead of a highlight the title it shows is
            // compared with the row's string.
            if (screen != WebViewActivity.class) {
                assertSelected(opened, id);
            } else {
                assertEquals(opened.getString((Integer) item[2]),
                        ((WebViewActivity) opened).getSupportActionBar().getTitle().toString());
            }
        }
    }

    private static void assertSelected(Activity activity, int itemId) {
        // The highlight is a child view of the item, and the item counts as selected when that
        // child is visible.
        assertEquals(View.VISIBLE, activity.findViewById(itemId).findViewById(R.id.drawer_item_highlight).getVisibility());
    }
}
