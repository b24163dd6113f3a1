/*
 * Shows search results in two LinearLayouts filled by hand rather than in list views. A term
 * arrives through findResults and is kept in mSearchTerm and in the saved instance state. Once the
 * view exists, startSearch restarts one loader with the trimmed term. SearchLoader reads all
 * brands and products off the UI thread, filters and sorts them, and returns one list with brands
 * first. onLoadFinished splits that list by type, builds an Intent for each row and fills both
 * layouts through the adapters, while mStatusScreen shows the hint, the loading text or the
 * no-results text.
 */
package com.pelvefen.cashtocode.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvefen.cashtocode.R;
import com.pelvefen.cashtocode.activity.BrandActivity;
import com.pelvefen.cashtocode.activity.ProductActivity;
import com.pelvefen.cashtocode.database.DatabaseAdapter;
import com.pelvefen.cashtocode.database.adapter.BrandsAdapter;
import com.pelvefen.cashtocode.database.adapter.ProductsAdapter;
import com.pelvefen.cashtocode.database.model.CTCBase;
import com.pelvefen.cashtocode.database.model.CTCBrand;
import com.pelvefen.cashtocode.database.model.CTCProduct;
import com.pelvefen.cashtocode.loader.AbstractBaseLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Lists the brands and products whose title contains the search term. A brand opens the
 * {@link com.pelvefen.cashtocode.activity.BrandActivity}, a product the
 * {@link com.pelvefen.cashtocode.activity.ProductActivity}.
 */
public class SearchFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<? extends CTCBase>> {

    /**
     * Only this one loader id is used, so each restartLoader replaces whatever search is still
     * running.
     */
    private static final int LOADER_SEARCH = 0;
    /**
     * This key serves both for the saved instance state and for the loader's argument bundle.
     */
    private static final String KEY_SEARCH_TERM = "KEY_SEARCH_TERM";

    /**
     * The last term given to findResults; null before the first search.
     */
    private String mSearchTerm;

    /**
     * The views below are set in onCreateView. startSearch and the loader callbacks assume they
     * already exist.
     */
    private TextView mStatusScreen;
    private TextView mBrandsTitle;
    private LinearLayout mBrandsLayout;
    private TextView mProductsTitle;
    private LinearLayout mProductsLayout;

    /**
     * These adapters only produce row views for showRows; they are never attached to an
     * AdapterView.
     */
    private BrandsAdapter mBrandsAdapter;
    private ProductsAdapter mProductsAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);

        mStatusScreen = findView(view, R.id.search_status_screen);
        mBrandsTitle = findView(view, R.id.search_brands_title);
        mBrandsLayout = findView(view, R.id.search_brands);
        mProductsTitle = findView(view, R.id.search_products_title);
        mProductsLayout = findView(view, R.id.search_products);

        mBrandsAdapter = new BrandsAdapter(getActivity());
        mProductsAdapter = new ProductsAdapter(getActivity());

        // A term set through findResults before the view was created takes precedence over the
        // saved one.
        if (mSearchTerm == null && savedInstanceState != null) {
            mSearchTerm = savedInstanceState.getString(KEY_SEARCH_TERM);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A term that arrived before the view existed is searched now.
        startSearch();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This may store null, which getString returns as null, so a fragment that never searched
        // restores in the same state.
        outState.putString(KEY_SEARCH_TERM, mSearchTerm);
    }

    /**
     * Searches the brands and products for the term. Before the view is created the term is only
     * kept, and the search starts with the view.
     */
    public void findResults(String searchTerm) {
        mSearchTerm = searchTerm;
        // getView is null before onCreateView and after the view is destroyed. In that case the
        // term waits for onViewCreated to start the search.
        if (getView() != null) {
            startSearch();
        }
    }

    private void startSearch() {
        // A blank term such as "  " shows the hint and starts no loader. The rows from an earlier
        // term are not removed from the layouts.
        if (mSearchTerm == null || mSearchTerm.trim().isEmpty()) {
            mStatusScreen.setText(R.string.search_hint);
            mStatusScreen.setVisibility(View.VISIBLE);
            return;
        }
        Bundle args = new Bundle();
        // The loader gets the trimmed term; for example, "  Pizza " becomes "Pizza", which
        // SearchLoader then lowercases.
        args.putString(KEY_SEARCH_TERM, mSearchTerm.trim());
        // restartLoader drops the result of an earlier term.
        getLoaderManager().restartLoader(LOADER_SEARCH, args, this);
    }

    @Override
    public Loader<List<? extends CTCBase>> onCreateLoader(int id, Bundle args) {
        // This runs on every restartLoader call, so the loading text appears for each new term.
        mStatusScreen.setText(R.string.loading);
        mStatusScreen.setVisibility(View.VISIBLE);
        // args is never null here, because startSearch is the only caller of restartLoader and
        // always passes a bundle holding the term.
        return new SearchLoader(getActivity(), args.getString(KEY_SEARCH_TERM));
    }

    @Override
    public void onLoadFinished(Loader<List<? extends CTCBase>> loader, List<? extends CTCBase> data) {
        // Results are split by runtime type, and items of any other CTCBase subtype are dropped.
        // Each intent list stays parallel, index for index, to its entity list, and showRows
        // relies on that.
        List<CTCBrand> brands = new ArrayList<>();
        List<Intent> brandIntents = new ArrayList<>();
        List<CTCProduct> products = new ArrayList<>();
        List<Intent> productIntents = new ArrayList<>();
        if (data != null) {
            for (CTCBase item : data) {
                if (item instanceof CTCBrand) {
                    CTCBrand brand = (CTCBrand) item;
                    Intent intent = new Intent(getActivity(), BrandActivity.class);
                    // The extra keys are string literals, not shared constants, so the receiving
                    // activity has to read exactly the same spelling.
                    intent.putExtra("EXTRA_BRAND_ID", brand.getId());
                    intent.putExtra("EXTRA_BRAND_NAME", brand.getTitle());
                    brands.add(brand);
                    brandIntents.add(intent);
                } else if (item instanceof CTCProduct) {
                    CTCProduct product = (CTCProduct) item;
                    Intent intent = new Intent(getActivity(), ProductActivity.class);
                    intent.putExtra("EXTRA_PRODUCT_ID", product.getId());
                    intent.putExtra("EXTRA_PRODUCT_NAME", product.getTitle());
                    products.add(product);
                    productIntents.add(intent);
                }
            }
        }

        // Each adapter gets its data before showRows asks it for a row view at each intent index.
        mBrandsAdapter.setData(brands);
        showRows(mBrandsLayout, mBrandsAdapter, brandIntents);
        mProductsAdapter.setData(products);
        showRows(mProductsLayout, mProductsAdapter, productIntents);

        mBrandsTitle.setVisibility(brands.isEmpty() ? View.GONE : View.VISIBLE);
        mProductsTitle.setVisibility(products.isEmpty() ? View.GONE : View.VISIBLE);

        // The no-results text includes the trimmed term. A null data list also ends up here, with
        // both lists empty.
        if (brands.isEmpty() && products.isEmpty()) {
            mStatusScreen.setText(getString(R.string.search_no_results, mSearchTerm.trim()));
            mStatusScreen.setVisibility(View.VISIBLE);
        } else {
            mStatusScreen.setVisibility(View.GONE);
        }
    }

    /**
     * Puts the adapter's rows into the layout; a row starts the intent at its position.
     */
    private void showRows(LinearLayout layout, BaseAdapter adapter, List<Intent> intents) {
        // The old rows are removed first, so repeated searches do not pile rows on top of each
        // other.
        layout.removeAllViews();
        for (int i = 0; i < intents.size(); i++) {
            // The intent is copied into a final local so that the anonymous listener captures this
            // row's intent and not the loop variable.
            final Intent intent = intents.get(i);
            // Passing null as convertView asks the adapter for a new view at each position, so no
            // rows are recycled.
            View row = adapter.getView(i, null, layout);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(intent);
                }
            });
            layout.addView(row);
        }
    }

    /**
     * This is left empty. The adapters hold the new lists built in onLoadFinished, not the
     * loader's result list.
     */
    @Override
    public void onLoaderReset(Loader<List<? extends CTCBase>> loader) {

    }

    /**
     * Brands (only those with groups, as in the brand list) and then products whose title holds
     * the term, case-insensitively, each part sorted by title. Product titles are matched in their
     * translated form, as they are shown.
     */
    private static class SearchLoader extends AbstractBaseLoader {

        /**
         * The term is lowercased once here with the default locale, the same locale that matches
         * uses for titles, so both sides fold case the same way.
         */
        private final String mTerm;

        SearchLoader(Context context, String term) {
            super(context);
            mTerm = term.toLowerCase(Locale.getDefault());
        }

        @Override
        public List<? extends CTCBase> loadInBackground() {
            List<CTCBrand> brands = new ArrayList<>();
            // queryForAll reads every row, so each search scans the whole brand table on the
            // loader thread.
            for (CTCBrand brand : DatabaseAdapter.getInstance().getBrandDao().queryForAll()) {
                if (matches(brand.getTitle())) {
                    // Groups are fetched only for brands whose title matches. A matching brand
                    // with no groups is still left out.
                    brand.fetchGroupsForBrand();
                    if (!brand.getGroups().isEmpty()) {
                        brands.add(brand);
                    }
                }
            }
            // Titles are non-null here because matches rejects null ones. compareToIgnoreCase
            // folds case for each character, so "apple" sorts before "Banana".
            Collections.sort(brands, new Comparator<CTCBrand>() {
                @Override
                public int compare(CTCBrand lhs, CTCBrand rhs) {
                    return lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
                }
            });

            List<CTCProduct> products = new ArrayList<>();
            // The product table is scanned in full as well, the same way as the brands above.
            for (CTCProduct product : DatabaseAdapter.getInstance().getProductDao().queryForAll()) {
                if (matches(product.getTitle())) {
                    // The product rows show the brand title.
                    product.fetchBrandTitle();
                    products.add(product);
                }
            }
            Collections.sort(products, new Comparator<CTCProduct>() {
                @Override
                public int compare(CTCProduct lhs, CTCProduct rhs) {
                    return lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
                }
            });

            // Brands come first, then products. onLoadFinished separates them again by type, so
            // only the order within each type reaches the screen.
            List<CTCBase> results = new ArrayList<>();
            results.addAll(brands);
            results.addAll(products);
            return results;
        }

        private boolean matches(String title) {
            // This is a substring test: the term "piz" matches "Pizza Place" once both are
            // lowercased, and a null title never matches.
            return title != null && title.toLowerCase(Locale.getDefault()).contains(mTerm);
        }
    }
}
