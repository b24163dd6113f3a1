package com.pelvefen.cashtocode.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvefen.cashtocode.R;
import com.pelvefen.cashtocode.activity.AbstractBaseActivity;
import com.pelvefen.cashtocode.activity.ProductActivity;
import com.pelvefen.cashtocode.database.model.CTCBrand;
import com.pelvefen.cashtocode.database.model.CTCGroup;
import com.pelvefen.cashtocode.database.model.CTCProduct;
import com.pelvefen.cashtocode.loader.BrandLoader;
import com.pelvefen.cashtocode.util.ImageCache;
import com.pelvefen.cashtocode.util.TrackingHelper;
import com.pelvefen.cashtocode.widget.CTCGroupView;
import com.pelvefen.cashtocode.widget.ObservableScrollView;
import com.pelvefen.cashtocode.widget.ProductCardLayout;

import java.util.List;

/**
 * Fragment for all offers of a brand.
 */
public class BrandFragment extends ObservableFragment
        implements LoaderManager.LoaderCallbacks<CTCBrand> {

    /**
     * Brand ID to retrieve database data.
     */
    private int mBrandId = -1;

    /**
     * Brand object, if its already retrieved from the database.
     */
    private CTCBrand mBrand;

    /**
     * Status screen view.
     */
    private TextView mStatusScreen;

    /**
     * Content view with all products.
     */
    private LinearLayout mContentView;

    /**
     * Inflates view and find needed widgets.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout rootView = (RelativeLayout)
                inflater.inflate(R.layout.fragment_brand, container, false);

        ObservableScrollView observableScrollView = findView(rootView, R.id.brand_fragment_paralax);
        observableScrollView.setCallbacks(this);

        mContentView = findView(rootView, R.id.brand_fragment_content);
        mHeaderImage = findView(rootView, R.id.brand_fragment_header);
        mStatusScreen = findView(rootView, R.id.brand_status_screen);

        // The argument is read only while no ID is set yet, so a recreated view keeps the earlier
        // ID. Without arguments the ID stays -1.
        if (mBrandId == -1) {
            mBrandId = getArguments() != null ? getArguments().getInt("EXTRA_BRAND_ID", -1) : -1;
        }
        return rootView;
    }

    /**
     * Starts the brand loader or restarts it if it already exists.
     */
    @Override
    public void onResume() {
        super.onResume();

        // The brand ID doubles as the loader ID. An existing loader is restarted rather than
        // reused, so every resume reloads the brand instead of redelivering the last result.
        Loader loader = getLoaderManager().getLoader(mBrandId);
        if (loader == null) {
            getLoaderManager().initLoader(mBrandId, null, this);
        } else {
            getLoaderManager().restartLoader(mBrandId, null, this);
        }
    }

    /**
     * Implemented from interface. Returns new single {@link com.pelvefen.cashtocode.loader.BrandLoader} object.
     *
     * @param i    currently not used
     * @param args currently not used
     * @return single {@link com.pelvefen.cashtocode.loader.BrandLoader} instance
     */
    @Override
    public Loader<CTCBrand> onCreateLoader(int i, Bundle args) {
        return new BrandLoader(getActivity(), mBrandId);
    }

    /**
     * Implemented from interface. Prepares and displays retrieved data.
     *
     * @param loader the loader object that is used
     * @param brand  the brand matching the ID or null if no brand is found
     */
    @Override
    public void onLoadFinished(Loader<CTCBrand> loader, CTCBrand brand) {
        // A null brand shows the status text and leaves any content built by an earlier load in
        // place.
        if (brand != null) {
            mBrand = brand;
            TrackingHelper.track("screen.brand", "brand.id", mBrand.getBackendId());
            setupContent();

            mStatusScreen.setVisibility(View.GONE);
        } else {
            mStatusScreen.setText(R.string.no_brand);
            mStatusScreen.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Not needed.
     *
     * @param listLoader not used
     */
    @Override
    public void onLoaderReset(Loader<CTCBrand> listLoader) {
        // not needed
    }

    /**
     * Loops through groups and products and adds them to the content view.
     */
    private void setupContent() {
        // The first three children of the content view are kept. Everything added below them by an
        // earlier run (groups, cards, tax view) is removed so a reload does not append duplicates.
        if (mContentView.getChildCount() > 3)
            mContentView.removeViews(3, mContentView.getChildCount() - 3);

        // set header image, if already loaded
        ImageCache.setOrRequestImage(mHeaderImage, mBrand.getHeader());

        boolean firstGroup;
        int productCount = 0;
        for (final CTCGroup g : mBrand.getGroups()) {
            List<CTCProduct> products = g.getProducts();
            if (products.size() > 0) {
                // Only the first group that has products gets firstGroup; empty groups are skipped
                // and do not shift it.
                firstGroup = productCount == 0;
                CTCGroupView groupView =
                        new CTCGroupView(getActivity(), g, firstGroup);
                mContentView.addView(groupView);
                for (final CTCProduct p : products) {
                    productCount++;
                    ProductCardLayout productLayout =
                            new ProductCardLayout(getActivity(), p);
                    productLayout.setBrandTitle(mBrand.getTitle());
                    productLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent productActivity = new Intent(getActivity(), ProductActivity.class);
                            productActivity.putExtra("EXTRA_PRODUCT_ID", p.getId());
                            productActivity.putExtra("EXTRA_PRODUCT_NAME", p.getTitle());
                            // The brand ID is passed along with the product, so the product screen
                            // knows which brand it came from.
                            productActivity.putExtra("EXTRA_BRAND_ID", mBrandId);
                            startActivity(productActivity);
                        }
                    });
                    mContentView.addView(productLayout);
                }
            }
        }
        // With products, the tax view is inflated after the last card, so it ends up below all of
        // them.
        if (productCount == 0) {
            TextView noArticles = findView(mContentView, R.id.brand_fragment_no_articles);
            noArticles.setVisibility(View.VISIBLE);
        } else {
            TextView articleCount = findView(mContentView, R.id.brand_fragment_article_count);
            articleCount.setText(getString(R.string.brand_article_count, productCount));

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.tax_view, mContentView);
        }
        // The host activity must be an AbstractBaseActivity; any other host throws
        // ClassCastException here.
        AbstractBaseActivity activity = (AbstractBaseActivity) getActivity();
        activity.styleLabel(mBrand.getTitle());
    }
}
