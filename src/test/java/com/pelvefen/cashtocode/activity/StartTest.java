/*
 * Covers the launch path through SplashActivity: a first start must sync content, storing four
 * brands, and lead to TutorialActivity with KEY_FIRST_START set. Pressing the tutorial button
 * opens ShopActivity, and the next launch then goes straight to the shop. startSplash is
 * package-visible so StartAfterFailedSyncTest can reuse it.
 */
package com.pelvefen.cashtocode.activity;

import android.content.Intent;

import com.pelvefen.cashtocode.BackendTestBase;
import com.pelvefen.cashtocode.R;
import com.pelvefen.cashtocode.database.DatabaseAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends BackendTestBase {

    @Test
    public void firstStartSyncsAndShowsTheTutorialLaterStartsOpenTheShop() throws Exception {
        Intent next = startSplash();
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(TutorialActivity.KEY_FIRST_START, false));
        // The brand count shows the sync had stored its content before the splash screen led on.
        assertEquals(4, DatabaseAdapter.getInstance().getBrandDao().countOf());

        // "let's go" ends the first start
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, next).setup().get();
        tutorial.findViewById(R.id.tutorial_button).performClick();
        assertEquals(ShopActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());

        // Same database within the same test, so the earlier button press is what makes this start
        // skip the tutorial.
        assertEquals(ShopActivity.class.getName(), startSplash().getComponent().getClassName());
    }

    /** Opens the launcher as a user does and returns what it starts once its sync has ended. */
    static Intent startSplash() throws Exception {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Reading the started intent before the splash screen finishes could return null too
        // early.
        waitFor("the splash screen to lead on", splash::isFinishing);
        // Null when the splash screen started nothing, as after a failed first sync.
        return shadowOf(splash).getNextStartedActivity();
    }
}
