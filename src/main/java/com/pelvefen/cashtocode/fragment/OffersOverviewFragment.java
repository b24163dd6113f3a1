/*
 * Lists the offers of one sector and opens a product screen when a row is tapped. The sector id
 * comes from the fragment arguments in onCreateView. Each onResume then starts or restarts the
 * offers loader, and creating that loader puts the loading text on the status screen.
 * onLoadFinished either fills the shared ProductsAdapter or shows the no-articles message. The
 * list view, status screen and adapter are fields shared between these callbacks, so the view must
 * exist before the loader is created.
 */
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
import android.widget.TextView;

import com.pelvefen.cashtocode.R;
import com.pelvefen.cashtocode.activity.ProductActivity;
import com.pelvefen.cashtocode.database.adapter.ProductsAdapter;
import com.pelvefen.cashtocode.database.model.CTCBase;
import com.pelvefen.cashtocode.database.model.CTCProduct;
import com.pelvefen.cashtocode.loader.OffersLoader;

import java.util.List;

/**
 * A fragment containing offers.
 */
public class OffersOverviewFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<? extends CTCBase>> {

    private static final String LOG_TAG = OffersOverviewFragment.class.getSimpleName();
    private static final int LOADER_OFFERS = 0;

    private ListView mListView;
    private TextView mStatusScreen;
    private ProductsAdapter mAdapter;

    /**
     * Stays -1 when the fragment has no arguments or they carry no sector id, and that value is
     * passed to the loader as is.
     */
    private int mSectorId = -1;

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row id given by the list is used as the adapter index to fetch the tapped
            // product, whose id and title are handed to the product screen.
            CTCProduct product = (CTCProduct) mAdapter.getItem((int) id);

            Intent intent = new Intent(OffersOverviewFragment.this.getActivity(), ProductActivity.class);
            intent.putExtra("EXTRA_PRODUCT_ID", product.getId());
            intent.putExtra("EXTRA_PRODUCT_NAME", product.getTitle());
            startActivity(intent);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_brands_overview, container, false);

        mListView = findView(rootView, android.R.id.list);
        mListView.setOnItemClickListener(mOnItemClickListener);

        mStatusScreen = findView(rootView, R.id.brands_status_screen);

        if (getArguments() != null) {
            mSectorId = getArguments().getInt("EXTRA_SECTOR_ID", -1);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the offers are fetched again each time the fragment comes back
        // to the front.
        startOrRestartLoader(LOADER_OFFERS);
    }

    private void startOrRestartLoader(int id) {
        // An existing loader is restarted rather than initialised, because initLoader would hand
        // back its cached result instead of loading again.
        Loader<List<? extends CTCBase>> loader = getLoaderManager().getLoader(id);
        if (loader == null) {
            getLoaderManager().initLoader(id, null, this);
        } else {
            getLoaderManager().restartLoader(id, null, this);
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Loader loader;
        switch (id) {
            case LOADER_OFFERS:
                // initLoader is only called when no loader exists, and restartLoader always
                // creates a new one, so every load here starts by showing the loading text.
                mStatusScreen.setVisibility(View.VISIBLE);
                mStatusScreen.setText(R.string.loading);
                loader = new OffersLoader(getActivity(), mSectorId, false);
                break;
            default:
                // Any other id yields a null loader.
                Log.e(LOG_TAG, "Loader id " + id + " unknown.");
                loader = null;
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<List<? extends CTCBase>> loader, List<? extends CTCBase> data) {
        switch (loader.getId()) {
            case LOADER_OFFERS:
                // With null or empty data the message shows, and an adapter that is already set
                // drops its old rows.
                if (data == null || data.isEmpty()) {
                    mStatusScreen.setVisibility(View.VISIBLE);
                    mStatusScreen.setText(R.string.no_articles);
                    if (mAdapter != null) {
                        mAdapter.setData(null);
                    }
                } else {
                    // The adapter is built once, on the first non-empty result, and reused; later
                    // loads only swap its data.
                    if (mAdapter == null) {
                        mAdapter = new ProductsAdapter(getActivity());
                    }
                    // The loader's results are treated as products here, the type the adapter
                    // holds.
                    mAdapter.setData((List<CTCProduct>) data);
                    mListView.setAdapter(mAdapter);

                    mStatusScreen.setVisibility(View.GONE);
                }
                break;
            default:
                Log.e(LOG_TAG, "Loader id " + loader.getId() + " unknown.");
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<List<? extends CTCBase>> loader) {

    }
}
