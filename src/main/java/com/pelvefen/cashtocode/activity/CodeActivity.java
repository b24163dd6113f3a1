/*
 * Shows a purchase's payment code in two swipeable tabs, code and details, and reacts to
 * transaction updates. onCreate reads the product ids, payment partner and point-of-sale type from
 * the intent, and finishes when neither product id is present. It then links a two-page ViewPager
 * to custom TabLayout headers so swipes and tab clicks stay in step. Every page fragment receives
 * the same product and partner arguments. setTransaction records the shown transaction and
 * requests a backend pull. Broadcasts then reload the listed transactions from the database:
 * success of the shown one opens TransactionActivity and closes this screen, while other
 * successful purchases only show a confirmation. Screen tracking keys are chosen by point-of-sale
 * type.
 */
package com.pelvefen.cashtocode.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.pelvefen.cashtocode.R;
import com.pelvefen.cashtocode.backend.BackendController;
import com.pelvefen.cashtocode.contentful.PointOfSaleType;
import com.pelvefen.cashtocode.database.DatabaseAdapter;
import com.pelvefen.cashtocode.database.model.CTCPaymentRequest;
import com.pelvefen.cashtocode.database.model.CTCTransaction;
import com.pelvefen.cashtocode.fragment.BaseFragment;
import com.pelvefen.cashtocode.fragment.TabCodeFragment;
import com.pelvefen.cashtocode.fragment.TabDetailsFragment;
import com.pelvefen.cashtocode.util.StringUtils;
import com.pelvefen.cashtocode.util.TrackingHelper;
import com.pelvefen.cashtocode.widget.TabLayout;
import com.j256.ormlite.stmt.QueryBuilder;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CodeActivity extends AbstractBaseActivity {

    private static final String LOG_TAG = CodeActivity.class.getSimpleName();
    /**
     * Matches the two tab headers. getItem returns the details fragment for every position other
     * than 0.
     */
    private static final int NUM_PAGES = 2;
    /**
     * Any result delivered with this request code closes the activity, whatever its result code.
     */
    private static final int REQUEST_CODE_TRANSACTION_SUCCESS = 0;

    /**
     * The {@link com.pelvefen.cashtocode.database.model.CTCProduct} with the database id.
     */
    private int mProductId = -1;
    /**
     * The {@link com.pelvefen.cashtocode.database.model.CTCProduct} with the backend id.
     */
    private String mProductBackendId;

    /**
     * Passed unchanged into every page fragment's arguments.
     */
    private CTCPaymentRequest.PaymentPartner mPaymentPartner;
    /**
     * Must be non-null whenever tracking runs, because both tracking methods switch on it and a
     * switch on a null enum throws NullPointerException.
     */
    private PointOfSaleType mPointOfSaleType;

    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;

    /**
     * The transaction whose code is shown here.
     */
    private CTCTransaction mTransaction;

    private TabLayout mTabCode;
    private TabLayout mTabDetails;
    private LinearLayout mTabBarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code);

        if (getIntent() != null) {
            mProductId = getIntent().getIntExtra("EXTRA_PRODUCT_ID", -1);
            mProductBackendId = getIntent().getStringExtra("EXTRA_PRODUCT_BACKEND_ID");
            mPaymentPartner = (CTCPaymentRequest.PaymentPartner)
                    getIntent().getSerializableExtra("EXTRA_PAYMENT_PARTNER");
            mPointOfSaleType = (PointOfSaleType)
                    getIntent().getSerializableExtra("EXTRA_POS_TYPE");
        }

        // Product does need a product id.
        if (mProductId == -1 && StringUtils.isEmpty(mProductBackendId)) {
            // Product ID is needed for the usage of the fragment.
            Log.e(LOG_TAG, "ProductId needs to be larger zero.",
                    new IllegalArgumentException());
            // finish only schedules the close, so the rest of onCreate still runs and the tabs and
            // pager are still built.
            finish();
        }

        // The custom tab layout used inside here.
        mTabBarLayout = (LinearLayout) findViewById(R.id.code_tab_layout);
        // Must come before setSelectedTab(0), which uses the two tab fields assigned here.
        setCustomTabs();
        setSelectedTab(0);

        // Set the view pager.
        mPager = (ViewPager) findViewById(R.id.code_view_pager);
        // The pager adapter, which provides the pages to the view pager widget.
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        // A tab click that changes the page also arrives here through setCurrentItem, so tab
        // clicks are tracked as well.
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setSelectedTab(position);

                switch (position) {
                    case 0:
                        trackCodeScreen();
                        break;
                    // The details page tracks nothing until a transaction has been set.
                    case 1:
                        trackCodeDetails();
                        break;
                }
            }
        });

        styleLabel(getString(R.string.title_activity_code));
    }

    /**
     * Updates the custom tab design, so the right tab is selected.
     *
     * @param position the position in the {@link android.support.v4.view.ViewPager}
     */
    private void setSelectedTab(int position) {
        // Positions other than 0 and 1 leave both tabs unchanged.
        switch (position) {
            case 0:
                mTabCode.setSelected();
                mTabDetails.setUnselected();
                break;
            case 1:
                mTabCode.setUnselected();
                mTabDetails.setSelected();
                break;
        }
    }

    /**
     * Initialise our two custom tab objects and register the onClickListener for each one
     */
    private void setCustomTabs() {
        // Tab one
        mTabCode = (TabLayout) mTabBarLayout.findViewById(R.id.code_tab_code);
        mTabCode.setTabText(getResources().getString(R.string.code_activity_pos_1));
        // Use this, since this is the selected tab.
        mTabCode.setGradientVisible(true);
        // Both tabs share this activity as their listener, and onClick tells them apart by view
        // id.
        mTabCode.setOnClickListener(this);

        // Tab two
        mTabDetails = (TabLayout) mTabBarLayout.findViewById(R.id.code_tab_details);
        mTabDetails.setTabText(getResources().getString(R.string.code_activity_pos_2));
        mTabDetails.setGradientVisible(false);
        mTabDetails.setOnClickListener(this);
    }

    /**
     * Click listener for the custom tab objects.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Views other than the two tabs have already been handled by super.onClick and pass
        // through here unchanged.
        switch (v.getId()) {
            case R.id.code_tab_code:
                mPager.setCurrentItem(0);
                setSelectedTab(0);
                break;
            case R.id.code_tab_details:
                mPager.setCurrentItem(1);
                setSelectedTab(1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_TRANSACTION_SUCCESS) {
            finish();
        }
    }

    /**
     * Sets the transaction.
     *
     * @param transaction the transaction, ignored if null.
     */
    public void setTransaction(CTCTransaction transaction) {
        // A null argument keeps any previously set transaction.
        if (transaction != null) {
            mTransaction = transaction;
            BackendController.getInstance().triggerTransactionPull(true);

            // From now on the code-screen event carries this transaction's backend id.
            trackCodeScreen();
        }
    }

    @Override
    protected void handleBroadcast(Intent intent) {

        // The broadcast carries backend ids, and the query loads the local rows whose backendId is
        // in that list.
        ArrayList<String> transactionBackendIds =
                intent.getStringArrayListExtra("EXTRA_TRANSACTION_BACKEND_ID_ARRAY");
        QueryBuilder<CTCTransaction, Integer> transactionQb =
                DatabaseAdapter.getInstance().getTransactionDao().queryBuilder();
        List<CTCTransaction> transactionList;

        try {
            transactionQb.where().in("backendId", transactionBackendIds);
            transactionList = transactionQb.query();
        } catch (SQLException e) {
            // The broadcast is dropped after logging. No transaction is checked or tracked.
            Log.e(LOG_TAG, "Shouldn't happen!", e);
            return;
        }

        for (CTCTransaction transaction : transactionList) {

            // Matches by backend id. When no transaction is set yet, every loaded transaction goes
            // to the else branch.
            if (mTransaction != null
                    && mTransaction.getBackendId().equals(transaction.getBackendId())) {
                if ("SUCCESS".equals(transaction.getState())) {
                    Intent newIntent = new Intent(this, TransactionActivity.class);
                    // Passes the local database ids of the transaction and the product, not the
                    // backend ids.
                    newIntent.putExtra("EXTRA_TRANSACTION_ID", mTransaction.getId());
                    newIntent.putExtra("EXTRA_PRODUCT_ID", mProductId);
                    startActivity(newIntent);
                    // If a transaction is successful, return to the previous activities.
                    finish();
                }
            } else {
                // Notify the user if a product could be bought.
                if ("SUCCESS".equals(transaction.getState())) {
                    // Confirms another purchase that succeeded while this screen is open, naming
                    // its product title.
                    Crouton.showText(this, getString(R.string.notification_text,
                            transaction.getProduct().getProductTitle()), Style.CONFIRM);
                }
            }

            // Track any transaction at any time.
            trackTransactionEvent(transaction);
        }
    }

    /**
     * Pager adapter which is used from the view pager.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A fresh bundle is built on each call. The product ids are read from the intent
            // again, so they match what onCreate read.
            Bundle args = new Bundle();
            args.putInt("EXTRA_PRODUCT_ID",
                    getIntent().getIntExtra("EXTRA_PRODUCT_ID", -1));
            args.putString("EXTRA_PRODUCT_BACKEND_ID",
                    getIntent().getStringExtra("EXTRA_PRODUCT_BACKEND_ID"));
            args.putSerializable("EXTRA_PAYMENT_PARTNER", mPaymentPartner);
            args.putSerializable("EXTRA_POS_TYPE", mPointOfSaleType);

            BaseFragment fragment;
            if (position == 0) {
                fragment = new TabCodeFragment();
            } else {
                fragment = new TabDetailsFragment();
            }

            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? getString(R.string.code_activity_pos_1) :
                    getString(R.string.code_activity_pos_2);
        }
    }

    /**
     * Tracks the code screen for the right code/barcode.
     * <br />
     * The transaction id is only added when a transaction is given.
     */
    private void trackCodeScreen() {

        // Stays null for any type not listed and is passed to TrackingHelper as null.
        String codeTrackingKey = null;
        switch (mPointOfSaleType) {

            case LEKKERLAND:
                codeTrackingKey = "screen.paycode.lekkerland.code";
                break;
            case LEKKERLAND_AT:
                codeTrackingKey = "screen.paycode.lekkerland_at.code";
                break;
            case BARZAHLEN:
                codeTrackingKey = "screen.paycode.barzahlen.code";
                break;
            case TOBACCOLAND_AT:
                codeTrackingKey = "screen.paycode.tobaccoland_at.code";
                break;
            default:
                break;
        }
        // With no transaction set, the map is empty and the screen is tracked without a
        // transaction id.
        Map<String, String> trackingParams = new HashMap<>();
        if (mTransaction != null) {
            trackingParams.put("transaction.id", mTransaction.getBackendId());
        }

        TrackingHelper.track(codeTrackingKey, trackingParams);
    }

    /**
     * Tracks the code details screen for the right code/barcode.
     * <br />
     * The tracking is only performed when a transaction is given.
     */
    private void trackCodeDetails() {

        // Unlike trackCodeScreen, nothing is tracked before a transaction exists.
        if (mTransaction != null) {
            String detailsTrackingKey = null;
            switch (mPointOfSaleType) {

                case LEKKERLAND:
                    detailsTrackingKey = "screen.paycode.lekkerland.details";
                    break;
                case LEKKERLAND_AT:
                    detailsTrackingKey = "screen.paycode.lekkerland_at.details";
                    break;
                case BARZAHLEN:
                    detailsTrackingKey = "screen.paycode.barzahlen.details";
                    break;
                case TOBACCOLAND_AT:
                    detailsTrackingKey = "screen.paycode.tobaccoland_at.details";
                    break;
                default:
                    break;
            }

            TrackingHelper.track(detailsTrackingKey,
                    "transaction.id", mTransaction.getBackendId());
        }
    }
}
