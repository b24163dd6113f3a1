/*
 * Checks that the search screen finds brands and products by a part of their title, opens each on
 * a tap, and reports when a new query matches nothing. findSearchView walks the decor view to
 * reach the SearchView, since the test holds no reference to it. setQuery with submit set to true
 * runs the new search on the same screen, and the result lists are expected to empty.
 */
package com.pelvefen.cashtocode.browse;

import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvefen.cashtocode.BackendTestBase;
import com.pelvefen.cashtocode.R;
import com.pelvefen.cashtocode.activity.BrandActivity;
import com.pelvefen.cashtocode.activity.ProductActivity;
import com.pelvefen.cashtocode.activity.SearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SearchScreenTest extends BackendTestBase {

    /**
     * Depth-first: returns the view itself when it is a SearchView, otherwise the first match
     * among its children in order, or null when the subtree holds none.
     */
    private static SearchView findSearchView(View view) {
        if (view instanceof SearchView) {
            return (SearchView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SearchView found = findSearchView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void findsBrandAndProductByPartOfTheTitleAndReportsNoMatch() throws Exception {
        syncContent();
        // The upper-case term must still match titles that contain it in mixed case and only as a
        // part, so the match ignores case.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("EXTRA_SEARCH_TERM", "STERN");
        final SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        final LinearLayout brands = (LinearLayout) activity.findViewById(R.id.search_brands);
        final LinearLayout products = (LinearLayout) activity.findViewById(R.id.search_products);
        waitFor("results", () -> activity.findViewById(R.id.search_status_screen).getVisibility() == View.GONE);
        // Exactly one brand and one product are expected to contain the term.
        assertEquals(1, brands.getChildCount());
        assertEquals(1, products.getChildCount());
        assertEquals("Nordstern Spiele", ((TextView) brands.getChildAt(0).findViewById(R.id.brands_row_title)).getText().toString());

        brands.getChildAt(0).performClick();
        assertEquals(BrandActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The product row hands its name to the product screen as EXTRA_PRODUCT_NAME.
        products.getChildAt(0).performClick();
        Intent product = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("Nordstern €20", product.getStringExtra("EXTRA_PRODUCT_NAME"));

        // Submitting the new query is what triggers the search; only setting the text would not.
        findSearchView(activity.getWindow().getDecorView()).setQuery("Zauberwald", true);
        final TextView status = (TextView) activity.findViewById(R.id.search_status_screen);
        // The status text is waited on until it contains the query term, which marks the no-match
        // state.
        waitFor("no match", () -> status.getText().toString().contains("Zauberwald"));
        assertEquals(0, brands.getChildCount() + products.getChildCount());
    }
}
