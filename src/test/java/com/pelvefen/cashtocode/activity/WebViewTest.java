/*
 * Checks WebViewActivity for each TYPE: the page's HTML must be loaded from its file under
 * src/main/assets, and the home button must finish the LICENSE page but open the drawer on the
 * others. open builds the activity from WebViewActivity.createIntent, so each test gets the intent
 * the app itself would create.
 */
package com.pelvefen.cashtocode.activity;

import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.webkit.WebView;

import com.pelvefen.cashtocode.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

    @Test
    public void eachPageLoadsItsAsset() throws Exception {
        // Each pair is a TYPE constant name and an asset path relative to the assets folder;
        // valueOf throws if a name is not a TYPE constant.
        String[][] pages = {{"IMPRINT", "webviews/impressum.htm"}, {"TOS", "webviews/agb.htm"},
                {"PRIVACY", "webviews/datenschutz.htm"}, {"LICENSE", "webviews/lizenzen.htm"}};
        for (String[] page : pages) {
            WebViewActivity.TYPE type = WebViewActivity.TYPE.valueOf(page[0]);
            WebViewActivity activity = open(type);

            ShadowWebView.LoadDataWithBaseURL loaded =
                    shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL();
            // The file is read from the source tree relative to the working directory, so the test
            // must run from the module root.
            String asset = new String(Files.readAllBytes(Paths.get("src/main/assets", page[1])), StandardCharsets.UTF_8);
            // The constant name is the assertion message, so a failure says which page differs;
            // the whole asset must equal the data passed to loadDataWithBaseURL.
            assertEquals(page[0], asset, loaded.data);
        }
    }

    @Test
    public void homeOnTheLicensePageGoesBackOnTheOthersOpensTheDrawer() {
        WebViewActivity license = open(WebViewActivity.TYPE.LICENSE);
        // android.R.id.home is the id under which the action bar's up button reaches the activity
        // as a menu item.
        shadowOf(license).clickMenuItem(android.R.id.home);
        assertTrue(license.isFinishing());

        WebViewActivity imprint = open(WebViewActivity.TYPE.IMPRINT);
        shadowOf(imprint).clickMenuItem(android.R.id.home);
        DrawerLayout drawer = (DrawerLayout) imprint.findViewById(R.id.drawer_layout);
        // Twenty 50 ms steps advance one second of simulated time, and computeScroll is called
        // after each to move the drawer on.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
        // The activity must not finish: the home press was handled by opening the drawer instead.
        assertFalse(imprint.isFinishing());
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    private static WebViewActivity open(WebViewActivity.TYPE type) {
        return Robolectric.buildActivity(WebViewActivity.class,
                WebViewActivity.createIntent(RuntimeEnvironment.getApplication(), type)).setup().get();
    }
}
