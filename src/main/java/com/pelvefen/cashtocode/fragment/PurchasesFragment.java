/*
 * Lists purchases for the filter key given in the "EXTRA_FILTER" fragment argument. Each resume
 * shows the loading text and starts or restarts a PurchaseLoader for that filter. A non-empty
 * result goes into a TransactionAdapter that is reused across loads; an empty or null result keeps
 * the loading screen with a message for the filter. Tapping a row opens the point-of-sale chooser
 * for pending purchases, and the detail screen for any other filter.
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
import com.pelvefen.cashtocode.activity.ChoosePOSActivity;
import com.pelvefen.cashtocode.activity.PurchaseDetailActivity;
import com.pelvefen.cashtocode.activity.PurchasesActivity;
import com.pelvefen.cashtocode.database.adapter.TransactionAdapter;
import com.pelvefen.cashtocode.database.model.CTCBase;
import com.pelvefen.cashtocode.database.model.CTCTransaction;
import com.pelvefen.cashtocode.loader.PurchaseLoader;
import com.pelvefen.cashtocode.util.StringUtils;
import com.pelvefen.cashtocode.util.TrackingHelper;

import java.util.List;

public class PurchasesFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<? extends CTCBase>> {

    private static final String LOG_TAG = PurchasesFragment.class.getSimpleName();

    private static final int LOADER_PURCHASES = 0;

    private ListView mListView;
    private TransactionAdapter mAdapter;

    /**
     * Set in onCreateView, which runs before onResume, so onCreateLoader always sees it. It stays
     * 0 when no arguments are given.
     */
    private int mFilterKey;

    private TextView mLoadingScreen;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_purchases, container, false);

        mListView = findView(root, android.R.id.list);
        mListView.setOnItemClickListener(mOnItemClickListener);

        mLoadingScreen = findView(root, R.id.loading_screen);

        if (getArguments() != null) {
            mFilterKey = getArguments().getInt("EXTRA_FILTER");
        }

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        startOrRestartLoader(LOADER_PURCHASES);
    }

    private void startOrRestartLoader(int id) {
        // Sets the loading text again because an earlier empty result may have replaced it with a
        // "no transactions" message.
        mLoadingScreen.setText(R.string.loading);
        mLoadingScreen.setVisibility(View.VISIBLE);

        if (getLoaderManager().getLoader(id) == null) {
            getLoaderManager().initLoader(id, null, this);
        } else {
            getLoaderManager().restartLoader(id, null, this);
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // For an unknown id this returns null after logging an error.
        PurchaseLoader loader = null;

        switch (id) {
            case LOADER_PURCHASES:
                loader = new PurchaseLoader(getActivity(), mFilterKey);
                break;
            default:
                Log.e(LOG_TAG, "Loader id " + id + " unknown.");
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<List<? extends CTCBase>> loader, List<? extends CTCBase> data) {
        switch (loader.getId()) {
            case LOADER_PURCHASES:
                if (data != null && !data.isEmpty()) {
                    // The adapter is created once and given new data on each load; setAdapter
                    // attaches it to the list again every time.
                    if (mAdapter == null) {
                        mAdapter = new TransactionAdapter(getActivity());
                    }
                    // Raw cast: the loader's list is passed to the adapter as a plain List.
                    mAdapter.setData((List) data);
                    mListView.setAdapter(mAdapter);

                    mLoadingScreen.setVisibility(View.GONE);
                } else {
                    mLoadingScreen.setVisibility(View.VISIBLE);
                    switch (mFilterKey) {
                        case PurchasesActivity.EXTRA_FILTER_BOUGHT:
                            mLoadingScreen.setText(R.string.no_success_transactions);
                            break;
                        case PurchasesActivity.EXTRA_FILTER_REDEEMED:
                            mLoadingScreen.setText(R.string.no_redeemed_transactions);
                            break;
                        case PurchasesActivity.EXTRA_FILTER_PENDING:
                            mLoadingScreen.setText(R.string.no_pending_transactions);
                            break;
                        // Any other filter key keeps the "loading" text set in
                        // startOrRestartLoader.
                        default:
                            break;
                    }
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

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Looks up the row by the id argument cast to int, not by position, then treats it as
            // a transaction.
            CTCTransaction transaction = (CTCTransaction) mAdapter.getItem((int) id);
            Intent intent;
            if (mFilterKey == PurchasesActivity.EXTRA_FILTER_PENDING) {
                intent = new Intent(getActivity(), ChoosePOSActivity.class);
                // A pending purchase without a product copy cannot fill the chooser's extras, so
                // it is logged and the tap does nothing.
                if (transaction.getProduct() == null) {
                    Log.w(LOG_TAG, "Can't show product of pending transaction without a productCopy!");
                    return;
                }
                intent.putExtra("EXTRA_PRODUCT_BACKEND_ID", transaction.getProduct().getProductId());
                // The brand extra is added only when the brand id is non-empty; the product id and
                // name are always sent.
                if (!StringUtils.isEmpty(transaction.getProduct().getBrandId())) {
                    intent.putExtra("EXTRA_BRAND_ID", transaction.getProduct().getBrandId());
                }
                intent.putExtra("EXTRA_PRODUCT_NAME", transaction.getProduct().getProductTitle());

                trackPendingTransaction(transaction);
            } else {
                intent = new Intent(getActivity(), PurchaseDetailActivity.class);
                // PurchaseDetailFragment.onResume reads this extra as the local transaction id.
                intent.putExtra("EXTRA_TRANSACTION_ID", transaction.getId());
            }

            startActivity(intent);
        }
    };

    private void trackPendingTransaction(CTCTransaction transaction) {
        TrackingHelper.track("action.transactions.pending.click", "transaction.id", transaction.getBackendId());
    }
}
