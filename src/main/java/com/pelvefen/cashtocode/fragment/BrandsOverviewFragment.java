package com.pelvefen.cashtocode.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvefen.cashtocode.R;
import com.pelvefen.cashtocode.activity.BrandActivity;
import com.pelvefen.cashtocode.activity.OffersOverviewActivity;
import com.pelvefen.cashtocode.database.adapter.BrandsAdapter;
import com.pelvefen.cashtocode.database.model.CTCBase;
import com.pelvefen.cashtocode.database.model.CTCBrand;
import com.pelvefen.cashtocode.database.model.CTCProduct;
import com.pelvefen.cashtocode.loader.AbstractBaseLoader;
import com.pelvefen.cashtocode.loader.BrandsLoader;
import com.pelvefen.cashtocode.loader.OffersLoader;
import com.pelvefen.cashtocode.util.NumberUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Fragment with a list of brands, sorted by title, for an optional sector ID.
 */
public class BrandsOverviewFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<? extends CTCBase>> {
    private static final String LOG_TAG = BrandsOverviewFragment.class.getSimpleName();

    /**
     * Both loaders report to this fragment, so onLoadFinished tells their results apart by these
     * IDs.
     */
    private static final int LOADER_BRANDS_OVERVIEW = 0;
    private static final int LOADER_OFFERS = 1;

    /**
     * Sector ID to retrieve database data.
     */
    private int mSectorId = -1;

    /**
     * ListView with list of brands.
     */
    private ListView mListView;

    /**
     * Header for sectors with offers.
     */
    private RelativeLayout mHeaderView;

    /**
     * Adapter for displaying brands with thumbnails.
     */
    private BrandsAdapter mAdapter;

    /**
     * Status screen view.
     */
    private TextView mStatusScreen;

    /**
     * Called on every single click on a brand or on the offers header.
     * Gathers data of the clicked brand and passes it to the {@link com.pelvefen.cashtocode.activity.BrandActivity}.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The offers header sits at position 0. Once the header is removed and GONE, position
            // 0 is the first brand and takes the brand branch. The tax footer, which ListView
            // reports with id -1, opens nothing.
            if (position == 0 && mHeaderView.getVisibility() != View.GONE) {
                Intent intent = new Intent(getActivity(), OffersOverviewActivity.class);
                intent.putExtra("EXTRA_SECTOR_ID", mSectorId);
                intent.putExtra("EXTRA_SECTOR_BACKEND_ID", getArguments().getString("EXTRA_SECTOR_BACKEND_ID"));
                startActivity(intent);
            } else if (id != -1) {
                // The row id is used instead of position, because position counts the header row
                // while it is present.
                CTCBrand brand = (CTCBrand) mAdapter.getItem((int) id);
                Intent intent = new Intent(getActivity(), BrandActivity.class);
                intent.putExtra("EXTRA_BRAND_ID", brand.getId());
                intent.putExtra("EXTRA_BRAND_NAME", brand.getTitle());
                startActivity(intent);
            }
        }
    };

    /**
     * Inflates view and find needed widgets.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_brands_overview, container, false);

        mListView = findView(view, android.R.id.list);
        // The header is added before any adapter is set, as older platform versions require. It is
        // always added and is removed later if no offers load.
        mHeaderView = (RelativeLayout) inflater.inflate(R.layout.fragment_offers_row, mListView, false);
        mListView.addHeaderView(mHeaderView);
        View taxView = inflater.inflate(R.layout.tax_view, mListView, false);
        mListView.addFooterView(taxView);
        mListView.setOnItemClickListener(mOnItemClickListener);

        mStatusScreen = findView(view, R.id.brands_status_screen);
        if (getArguments() != null) {
            mSectorId = getArguments().getInt("EXTRA_SECTOR_ID", -1);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Loaders start only after onCreateView has set mSectorId and the views that the loader
        // callbacks use.
        startOrRestartLoader(LOADER_OFFERS);
        startOrRestartLoader(LOADER_BRANDS_OVERVIEW);

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Starts a loader using a method that restarts a loader if its already initialized.
     *
     * @param loader loader id as an int
     */
    private void startOrRestartLoader(int loader) {
        // An existing loader is restarted so the view reloads its data instead of reusing the last
        // result.
        if (getLoaderManager().getLoader(loader) == null) {
            getLoaderManager().initLoader(loader, null, this);
        } else {
            getLoaderManager().restartLoader(loader, null, this);
        }
    }

    /**
     * Implemented from interface. Returns new instance of {@link AbstractBaseLoader}.
     *
     * @param id id to decide which loader object to return
     * @return corresponding loader object, based on id
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        AbstractBaseLoader loader;
        switch (id) {
            case LOADER_BRANDS_OVERVIEW:
                // Only the brands loader shows the loading text; the offers loader affects only
                // the header.
                mStatusScreen.setVisibility(View.VISIBLE);
                mStatusScreen.setText(R.string.loading);
                loader = new BrandsLoader(getActivity(), mSectorId);
                break;
            case LOADER_OFFERS:
                loader = new OffersLoader(getActivity(), mSectorId, true);
                break;
            default:
                Log.e(LOG_TAG, "Loader id " + id + " unknown.");
                loader = null;
                break;
        }
        return loader;
    }

    /**
     * Implemented from interface. Checks the type of the loaded data and updates the list view.
     *
     * @param loader the loader object that is used
     * @param data   a list of brands or offers or null
     */
    @Override
    public void onLoadFinished(Loader<List<? extends CTCBase>> loader, List<? extends CTCBase> data) {
        switch (loader.getId()) {
            case LOADER_BRANDS_OVERVIEW:
                if (data != null && !data.isEmpty()) {
                    if (mAdapter == null) {
                        mAdapter = new BrandsAdapter(getActivity());
                    }
                    // Unchecked cast: the brands loader is expected to deliver CTCBrand items.
                    // Collections.sort reorders the delivered list in place.
                    List<CTCBrand> brands = (List<CTCBrand>) data;
                    Collections.sort(brands, new Comparator<CTCBrand>() {
                        @Override
                        public int compare(CTCBrand lhs, CTCBrand rhs) {
                            // Case-insensitive order by title; a null title throws
                            // NullPointerException.
                            return lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
                        }
                    });
                    mAdapter.setData(brands);

                    mListView.setAdapter(mAdapter);
                    mStatusScreen.setVisibility(View.GONE);
                } else {
                    mStatusScreen.setVisibility(View.VISIBLE);
                    mStatusScreen.setText(R.string.no_brands);
                }
                break;
            case LOADER_OFFERS:
                if (data != null && !data.isEmpty()) {
                    updateHeaderView(data);
                } else {
                    // Without offers the header is both removed and marked GONE. The click
                    // listener checks the GONE flag to send position 0 to the first brand.
                    mListView.removeHeaderView(mHeaderView);
                    mHeaderView.setVisibility(View.GONE);
                }
                break;
            default:
                Log.e(LOG_TAG, "Loader id " + loader.getId() + " unknown.");
                break;
        }
    }

    /**
     * Updates the header view with the price of the first offer.
     * @param offers list of offers
     */
    private void updateHeaderView(List<? extends CTCBase> offers) {
        TextView rowTitle = (TextView) mHeaderView.findViewById(R.id.offers_row_title);
        rowTitle.setText(R.string.offers);

        TextView rowSubtitle = (TextView) mHeaderView.findViewById(R.id.offers_row_subtitle);
        // Only the first offer's price is shown as the lowest price. The offers list must
        // therefore hold CTCProduct items, ordered with the cheapest first.
        final CTCProduct firstProduct = (CTCProduct) offers.get(0);
        rowSubtitle.setText(getString(R.string.offer_lowest_price, NumberUtils.getFormattedPrice(firstProduct)));
    }

    /**
     * Not needed.
     * @param listLoader not used
     */
    @Override
    public void onLoaderReset(Loader<List<? extends CTCBase>> listLoader) {
        // not needed
    }
}
