/*
 * Shows a list of points of sale with a result-count header, plus a status screen for the loading
 * and empty states. The host calls setLoading while a search runs, then populateList with the
 * results and the user's location. An empty result goes to setNoData, which chooses its message by
 * network availability. switchToPaymentMode only sets a flag that populateList reads when it
 * builds the adapter, so it must be called before the results arrive.
 */
package com.pelvefen.cashtocode.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvefen.cashtocode.R;
import com.pelvefen.cashtocode.contentful.POS;
import com.pelvefen.cashtocode.database.adapter.POSListViewAdapter;
import com.pelvefen.cashtocode.util.AndroidUtils;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Fragment loading POS results for list view and map view.
 */
public class POSListFragment extends BaseFragment {
    private static final String LOG_TAG = POSListFragment.class.getSimpleName();
    private POSListViewAdapter mPOSListViewAdapter;
    private boolean            mPaymentMode;
    private TextView mResultsInList, mStatusScreen;
    private ListView mList;
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_pos_list, container, false);
        // The header is inflated without a parent and added before any adapter is set; the false
        // argument makes the count row not selectable.
        mResultsInList = (TextView) inflater
            .inflate(R.layout.fragment_list_header, null);
        mList = findView(view, R.id.list);
        mList.addHeaderView(mResultsInList, null, false);
        mStatusScreen = findView(view, R.id.poslist_status_screen);

        return view;
    }
    public void setNoData() {
        // classic "no data" behavior
        if (AndroidUtils.isNetworkAvailable()) {
            mStatusScreen.setText(R.string.no_pos_found);
        } else {
            mStatusScreen.setText(R.string.pos_search_no_internet);
        }
        mStatusScreen.setVisibility(View.VISIBLE);
    }
    public void setLoading() {
        mStatusScreen.setText(R.string.loading);
        mStatusScreen.setVisibility(View.VISIBLE);
    }
    public void populateList(Context context, LatLng location, List<POS> posList) {
        int resultCount = posList.size();
        // With zero results only the status screen changes; the list and its header keep what they
        // showed before.
        if (resultCount == 0) {
            // No POS found
            setNoData();
        } else {
            mStatusScreen.setVisibility(View.GONE);
            // Show found POS in list
            mPOSListViewAdapter = new POSListViewAdapter(context, R.layout.view_card_pos, posList);
            mPOSListViewAdapter.setCurrentLocation(location);
            if (isPaymentMode()) {
                mPOSListViewAdapter.switchToPaymentMode();
            }
            mList.setAdapter(mPOSListViewAdapter);
            // Amount of POS
            if (resultCount == 1) {
                mResultsInList.setText(context.getString(R.string.amount_result, resultCount));
            } else {
                mResultsInList.setText(context.getString(R.string.amount_results, resultCount));
            }
        }
    }
    public void switchToPaymentMode() {
        mPaymentMode = true;
    }
    private boolean isPaymentMode() {
        return mPaymentMode;
    }
}
