/*
 * Walks through the tutorial of the first start: taps the pager forward page by page, checks that
 * the action bar navigation follows, and checks that the button shown only on the last page opens
 * the shop, finishes the tutorial and clears the first-start flag. It then starts the shop with
 * the very intent the tutorial sent and checks where the quick tutorial is placed in the shop
 * layout.
 */
package com.pelvefen.cashtocode.browse;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvefen.cashtocode.BackendTestBase;
import com.pelvefen.cashtocode.R;
import com.pelvefen.cashtocode.activity.ShopActivity;
import com.pelvefen.cashtocode.activity.TutorialActivity;
import com.pelvefen.cashtocode.util.PreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TutorialScreenTest extends BackendTestBase {

    /** A short tap on the right of the pager, which turns to the next page. */
    private static void tapForward(ViewPager pager) {
        // Down and up share one time and position, so the pager sees a tap rather than a drag. At
        // 0.8 of the width, 800 on a 1000-pixel pager, it lands on the right side.
        long now = SystemClock.uptimeMillis();
        float x = pager.getWidth() * 0.8f;
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 100, 0));
        // Runs the posted work on the main looper so the page change has happened before the
        // caller reads the current item.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void firstStartTutorialPagesThroughAndLeadsToTheShop() throws Exception {
        syncContent();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TutorialActivity.class)
                .putExtra(TutorialActivity.KEY_FIRST_START, true);
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.tutorial_pager);
        View button = activity.findViewById(R.id.tutorial_button);

        // Pages 1 to 3 are reached by three taps from page 0; the button must stay INVISIBLE
        // before each tap, so it appears only on the last page.
        for (int page = 1; page <= 3; page++) {
            assertEquals(View.INVISIBLE, button.getVisibility());
            tapForward(pager);
            assertEquals(page, pager.getCurrentItem());
            assertEquals(page, activity.getSupportActionBar().getSelectedNavigationIndex());
        }
        assertEquals(activity.getString(R.string.tutorial_title_4),
                ((TextView) ((Fragment) pager.getAdapter().instantiateItem(pager, 3)).getView().findViewById(R.id.tutorial_title)).getText().toString());
        assertEquals(View.VISIBLE, button.getVisibility());

        button.performClick();
        Intent shop = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        // Starting the shop also finishes the tutorial, so Back does not return to it.
        assertTrue(activity.isFinishing());
        assertFalse(PreferenceHelper.isFirstStartup());

        // the shop of the first start shows the quick tutorial right below the teasers
        final ShopActivity shopActivity = Robolectric.buildActivity(ShopActivity.class, shop).setup().get();
        waitFor("shop", () -> shopActivity.findViewById(R.id.shop_progress).getVisibility() == View.GONE);
        ViewGroup container = (ViewGroup) shopActivity.findViewById(R.id.shop_container);
        // The quick tutorial's index must be exactly one after the teaser indicator's index in the
        // shop container.
        assertEquals(container.indexOfChild(shopActivity.findViewById(R.id.shop_teaser_indicator)) + 1,
                container.indexOfChild(shopActivity.findViewById(R.id.shop_quick_tutorial)));
    }
}
