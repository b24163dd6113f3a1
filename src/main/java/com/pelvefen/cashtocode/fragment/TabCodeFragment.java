/*
 * Shows the payment code for one product at one point-of-sale type, and asks the backend for a new
 * transaction when no stored one is found. onCreateView reads the product's local and backend ids,
 * the payment partner and the point-of-sale type from the arguments, and onViewCreated inflates
 * the matching header. Each onResume starts the location fetch and starts or restarts two loaders.
 * A missing product finishes the activity, and a missing transaction leads to
 * requestNewTransaction. The backend answers through onSuccess or onError, both run on the UI
 * thread, and setTransactionAndUpdateUi shows the barcode of the chosen partner; the location is
 * used only for tracking.
 */
package com.pelvefen.cashtocode.fragment;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.pelvefen.cashtocode.CTCApplication;
import com.pelvefen.cashtocode.R;
import com.pelvefen.cashtocode.activity.CodeActivity;
import com.pelvefen.cashtocode.activity.ManualTransactionActivity;
import com.pelvefen.cashtocode.activity.WebViewActivity;
import com.pelvefen.cashtocode.backend.BackendController;
import com.pelvefen.cashtocode.backend.BackendRequestFactory;
import com.pelvefen.cashtocode.backend.listener.TransactionCallback;
import com.pelvefen.cashtocode.contentful.PointOfSaleType;
import com.pelvefen.cashtocode.database.DatabaseAdapter;
import com.pelvefen.cashtocode.database.model.CTCDevice;
import com.pelvefen.cashtocode.database.model.CTCPaymentRequest;
import com.pelvefen.cashtocode.database.model.CTCProduct;
import com.pelvefen.cashtocode.database.model.CTCTransaction;
import com.pelvefen.cashtocode.loader.AbstractBackendLoader;
import com.pelvefen.cashtocode.loader.ProductLoader;
import com.pelvefen.cashtocode.loader.TransactionFromProductLoader;
import com.pelvefen.cashtocode.location.LocationFetcher;
import com.pelvefen.cashtocode.util.AndroidUtils;
import com.pelvefen.cashtocode.util.TrackingHelper;
import com.pelvefen.cashtocode.widget.BarcodeView;
import com.pelvefen.cashtocode.widget.ProductCardLayout;
import com.j256.ormlite.dao.ForeignCollection;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The raw LoaderCallbacks type serves both loaders, so results arrive as Object and are cast
 * according to the loader id.
 */
public class TabCodeFragment extends BaseFragment implements TransactionCallback, LoaderManager.LoaderCallbacks, BarcodeView.ReloadCallback, LocationFetcher.LocationFetcherCallback {

    private static final String LOG_TAG = TabCodeFragment.class.getSimpleName();

    /**
     * Distinct loader ids keep the two loaders apart in this fragment's LoaderManager and choose
     * the branch in onCreateLoader and onLoadFinished.
     */
    private static final int LOADER_PRODUCT = 0;
    private static final int LOADER_TRANSACTION = 1;

    /**
     * Local product id, 0 when the arguments lack it; lookups then fall back to mProductBackendId.
     */
    private int mProductId;
    private String mProductBackendId;
    private PointOfSaleType mPointOfSaleType;
    private Button mCreateNewCode;
    private Button mAlreadyPaid;
    /**
     * Chooses which of the transaction's payment requests supplies the barcode.
     */
    private CTCPaymentRequest.PaymentPartner mPaymentPartner;
    private ProductCardLayout mProductView;
    private BarcodeView mBarcodeView;
    private LinearLayout mButtonLayout;
    /**
     * Set by the product loader or by requestNewTransaction, and cleared on a 409 response so the
     * next request reads the product again.
     */
    private CTCProduct mProduct;
    /**
     * Null until a transaction loads or is created; the paid button and tracking both allow null.
     */
    private CTCTransaction mTransaction;

    private LocationFetcher mLocationFetcher;
    /**
     * Last fix from LocationFetcher, used only as tracking coordinates; stays null when no fix
     * arrived.
     */
    private Location mLocation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_code, container, false);

        // Reload requests from the barcode view arrive in onReload.
        mBarcodeView = findView(rootView, R.id.barcode_view_purchases_fragment);
        mBarcodeView.setReloadCallback(this);

        mButtonLayout = findView(rootView, R.id.fragment_code_button_layout);
        mCreateNewCode = findView(rootView, R.id.fragment_code_new_code);
        mAlreadyPaid = findView(rootView, R.id.fragment_code_unlock_yourself);

        // Without arguments the ids keep their defaults of 0 and null.
        if (getArguments() != null) {
            mProductId = getArguments().getInt("EXTRA_PRODUCT_ID", 0);
            mProductBackendId = getArguments().getString("EXTRA_PRODUCT_BACKEND_ID");
            mPaymentPartner = (CTCPaymentRequest.PaymentPartner) getArguments().getSerializable("EXTRA_PAYMENT_PARTNER");
            mPointOfSaleType = (PointOfSaleType) getArguments().getSerializable("EXTRA_POS_TYPE");
        }

        // connect() also creates a fetcher when this field is null.
        mLocationFetcher = new LocationFetcher(getActivity());

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewStub barzahlenHeaderViewStub = findView(R.id.code_header_barzahlen_stub);
        ViewStub lekkerlandHeaderViewStub = findView(R.id.code_header_lekkerland_stub);
        ViewStub tobaccolandATHeaderViewStub = findView(R.id.code_header_tobaccoland_at_stub);
        ViewStub lekkerlandATHeaderViewStub = findView(R.id.code_header_lekkerland_at_stub);

        // Only the stub for the current type is inflated; the others stay empty. Only the
        // Lekkerland case also makes the instructions button visible.
        switch (mPointOfSaleType) {
            case BARZAHLEN:
                barzahlenHeaderViewStub.inflate();
                break;
            case LEKKERLAND:
                lekkerlandHeaderViewStub.inflate();

                //Show Button to guide user through Nahzahlen instructions
                Button nahzahlenButton = findView(R.id.nahzahlen_instructions_button);

                nahzahlenButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showNahzahlenInstructions();
                    }
                });
                nahzahlenButton.setVisibility(View.VISIBLE);

                break;
            case LEKKERLAND_AT:
                lekkerlandATHeaderViewStub.inflate();
                break;
            case TOBACCOLAND_AT:
                tobaccolandATHeaderViewStub.inflate();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Location updates start on every resume; the location callbacks disconnect after the
        // first fix or after no fix.
        connect();

        // Both loaders load again on each resume, so a product or transaction changed elsewhere is
        // read fresh.
        startOrRestartLoader(LOADER_PRODUCT);
        startOrRestartLoader(LOADER_TRANSACTION);

        // Offline, the error screen and hidden buttons are set at once, while the loaders still
        // run.
        if (!AndroidUtils.isNetworkAvailable()) {
            mBarcodeView.setErrorScreen();
            mButtonLayout.setVisibility(View.GONE);
        }

        // The listeners are set again on every resume and replace the earlier ones.
        mCreateNewCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading screen stays until onSuccess shows the buttons; onError keeps them
                // hidden.
                mBarcodeView.setLoadingScreen();
                mButtonLayout.setVisibility(View.GONE);
                requestNewTransaction();
            }
        });

        mAlreadyPaid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays null for any point-of-sale type other than the four listed.
                String trackEventType = null;
                switch (mPointOfSaleType) {
                    case BARZAHLEN:
                        trackEventType = "action.paycode.barzahlen.paid";
                        break;
                    case LEKKERLAND:
                        trackEventType = "action.paycode.lekkerland.paid";
                        break;
                    case LEKKERLAND_AT:
                        trackEventType = "action.paycode.lekkerland_at.paid";
                        break;
                    case TOBACCOLAND_AT:
                        trackEventType = "action.paycode.tobaccoland_at.paid";
                        break;
                }

                TrackingHelper.track(trackEventType, "transaction.id", mTransaction != null ? mTransaction.getBackendId() : null);

                // Without a transaction the manual activity starts with no transaction extra.
                Intent intent = new Intent(getActivity(), ManualTransactionActivity.class);
                if (mTransaction != null) {
                    intent.putExtra("EXTRA_TRANSACTION_ID", mTransaction.getId());
                }

                startActivity(intent);
            }
        });
    }

    /**
     * initLoader is used on first use. After that, restartLoader drops the old loader's data and
     * loads again with the current ids instead of handing back the cached result.
     */
    private void startOrRestartLoader(int id) {
        Loader loader = getLoaderManager().getLoader(id);

        if (loader == null) {
            getLoaderManager().initLoader(id, null, this);
        } else {
            getLoaderManager().restartLoader(id, null, this);
        }
    }


    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // An unknown id returns null.
        AbstractBackendLoader loader = null;

        switch (id) {
            case LOADER_PRODUCT:
                loader = new ProductLoader(getActivity(), mProductId, mProductBackendId);
                break;
            case LOADER_TRANSACTION:
                loader = new TransactionFromProductLoader(getActivity(), mProductId, mProductBackendId);
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        switch (loader.getId()) {
            case LOADER_PRODUCT:
                if (data != null) {
                    mProduct = (CTCProduct) data;
                    // The card is created and added once; later loads only update it.
                    if (mProductView == null) {
                        mProductView = new ProductCardLayout(getActivity());
                        ((LinearLayout) findView(R.id.fragment_code_product_container)).addView(mProductView);
                    }

                    mProductView.setProduct(mProduct, false, false);
                } else {
                    //In case there is no product, close the activity
                    getActivity().finish();
                }
                break;
            case LOADER_TRANSACTION:
                if (data != null) {
                    setTransactionAndUpdateUi((CTCTransaction) data);
                } else {
                    // No stored transaction exists for this product, so one is requested from the
                    // backend.
                    requestNewTransaction();
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onReload() {
        requestNewTransaction();
    }

    /**
     * Creates a transaction for the product at the backend, which needs the device's support id.
     * Without one, a device sync is triggered and the error screen is shown. When mProduct is
     * unset, the product is looked up by local id, or by backend id when the local id is not
     * positive. The first match is cached in mProduct; with no match the error screen is shown.
     */
    private void requestNewTransaction() {
        CTCDevice device = DatabaseAdapter.getDevice();
        CTCProduct product = mProduct;

        if (device.getSupportId() != null) {

            if (product == null) {
                if (mProductId > 0) {
                    product = DatabaseAdapter.getInstance().getProductDao().queryForId(mProductId);
                } else {
                    List<CTCProduct> productList = DatabaseAdapter.getInstance().getProductDao().queryForEq("backendId", mProductBackendId);

                    if (!productList.isEmpty()) {
                        product = productList.get(0);
                    }
                }
                // Null is also stored when nothing matched, so the next call tries the lookup
                // again.
                mProduct = product;
            }
            if (product == null) {
                mBarcodeView.setErrorScreen();
                mButtonLayout.setVisibility(View.GONE);
                return;
            }

            // mProduct is non-null here, which trackTransaction reads for the product id.
            trackTransaction();

            // The result comes back through this fragment's onSuccess or onError.
            CTCApplication.getBackendQueue().add(BackendRequestFactory.getCreateTransactionsRequest(device.getBackendId(), product.getAsTransactionJson(), this));
        } else {
            CTCApplication.triggerDeviceSync();
            mBarcodeView.setErrorScreen();
            mButtonLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSuccess(final CTCTransaction transaction) {
        // Once the fragment is detached, getActivity is null and the result is dropped. Posting to
        // the UI thread keeps view changes there, whatever thread delivers the callback.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setTransactionAndUpdateUi(transaction);
                }
            });
        }
    }

    @Override
    public void onError(final VolleyError error) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only errors that carry an HTTP response are sorted by status and tracked:
                    // 409 shows the conflict screen and starts a full sync, 507 shows the no-codes
                    // screen, and any other status shows the generic error. An error without a
                    // response only shows the error screen.
                    if (error != null && error.networkResponse != null) {
                        switch (error.networkResponse.statusCode) {
                            case 409:
                                mBarcodeView.setConflictScreen();
                                // The product held here is out of date; a retry reads it again,
                                // as the sync leaves it.
                                mProduct = null;
                                BackendController.getInstance().startInitialSync();
                                break;
                            case 507:
                                mBarcodeView.setNoProductCodesScreen();
                                break;
                            default:
                                mBarcodeView.setErrorScreen();
                                break;
                        }


                        HashMap<String, String> trackingParams = new HashMap<>();
                        trackingParams.put("errorcode", String.valueOf(error.networkResponse.statusCode));
                        trackingParams.put("connectionType", CTCApplication.getFormattedConnectionType());
                        TrackingHelper.track("error.transaction.start", trackingParams);
                    } else {
                        mBarcodeView.setErrorScreen();
                    }

                    // The buttons stay hidden in every error case.
                    mButtonLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Stores the transaction and shows the code of the first payment request whose partner equals
     * mPaymentPartner; if none matches, the barcode view keeps what it showed. The buttons become
     * visible, and a CodeActivity host also gets the transaction.
     */
    private void setTransactionAndUpdateUi(final CTCTransaction transaction) {
        mTransaction = transaction;
        ForeignCollection<CTCPaymentRequest> paymentRequests = mTransaction.getPaymentRequests();

        for (CTCPaymentRequest paymentRequest: paymentRequests) {
            if (paymentRequest.getPaymentPartner() == mPaymentPartner) {
                mBarcodeView.setBarcode(paymentRequest.getCode());
                break;
            }
        }

        mButtonLayout.setVisibility(View.VISIBLE);

        if (getActivity() instanceof CodeActivity) {
            ((CodeActivity) getActivity()).setTransaction(mTransaction);
        }
    }

    private void showNahzahlenInstructions() {
        startActivity(WebViewActivity.createIntent(getActivity(), WebViewActivity.TYPE.NAHZAHLEN_INSTRUCTIONS));
    }

    /**
     * Creates the fetcher when it is absent, then connects with this fragment as the callback.
     */
    void connect() {
        if (mLocationFetcher == null) {
            Log.d(LOG_TAG, "Connect to LocationFetcher");
            mLocationFetcher = new LocationFetcher(getActivity());
        }
        mLocationFetcher.connect(this);
    }

    void disconnect() {
        if (mLocationFetcher != null) {
            mLocationFetcher.disconnect();
        }
    }

    /**
     * Only the first fix is kept, because the fetcher is disconnected right after it; the animate
     * flag is ignored.
     */
    @Override
    public void onNewLocation(Location location, boolean animate) {
        mLocation = location;

        disconnect();
    }

    @Override
    public void onNoLocation() {
        disconnect();
    }

    /**
     * Runs before the create request is sent. The current transaction's id, if any, is that of the
     * code being replaced, and coordinates are added only when a fix exists.
     */
    private void trackTransaction() {
        Map<String, String> trackParams = new HashMap<>();
        trackParams.put("connectionType", CTCApplication.getFormattedConnectionType());

        if (mLocation != null) {
            trackParams.put("gps.coordinates.lat", String.valueOf(mLocation.getLatitude()));
            trackParams.put("gps.coordinates.long", String.valueOf(mLocation.getLongitude()));
        }

        trackParams.put("product.id", mProduct.getBackendId());

        if (mTransaction != null) {
            trackParams.put("transaction.id", mTransaction.getBackendId());
        }

        // Uses the same type mapping as the paid button, with a "new" suffix; an unlisted type
        // tracks a null event type.
        String trackEventType = null;
        switch (mPointOfSaleType) {
            case BARZAHLEN:
                trackEventType = "action.paycode.barzahlen.new";
                break;
            case LEKKERLAND:
                trackEventType = "action.paycode.lekkerland.new";
                break;
            case LEKKERLAND_AT:
                trackEventType = "action.paycode.lekkerland_at.new";
                break;
            case TOBACCOLAND_AT:
                trackEventType = "action.paycode.tobaccoland_at.new";
                break;
        }

        TrackingHelper.track(trackEventType, trackParams);
    }
}
