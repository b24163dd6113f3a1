/*
 * Shows one product loaded by id, with a parallax header, a map preview child fragment and a buy
 * button that leads to choosing a point of sale. Each onResume reads the product and brand ids
 * from the arguments if they are not yet set, starts or restarts a loader keyed by the product id,
 * and connects the location fetcher. onLoadFinished then builds the product card and shows the
 * button. The first location fix is stored for the buy tracking and ends the location updates.
 */
package com.pelvefen.cashtocode.fragment;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvefen.cashtocode.CTCApplication;
import com.pelvefen.cashtocode.R;
import com.pelvefen.cashtocode.activity.AbstractBaseActivity;
import com.pelvefen.cashtocode.activity.ChoosePOSActivity;
import com.pelvefen.cashtocode.database.model.CTCProduct;
import com.pelvefen.cashtocode.loader.ProductLoader;
import com.pelvefen.cashtocode.location.LocationFetcher;
import com.pelvefen.cashtocode.util.ImageCache;
import com.pelvefen.cashtocode.util.PreferenceHelper;
import com.pelvefen.cashtocode.util.TrackingHelper;
import com.pelvefen.cashtocode.widget.ObservableScrollView;
import com.pelvefen.cashtocode.widget.ProductCardLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * A Fragment representing a single product, which links to the {@link com.pelvefen.cashtocode.activity.ChoosePOSActivity}.
 */
public class ProductFragment extends ObservableFragment implements LoaderManager.LoaderCallbacks<CTCProduct>, LocationFetcher.LocationFetcherCallback {

    private static final String LOG_TAG = ProductFragment.class.getSimpleName();

    private LocationFetcher mLocationFetcher;
    private ProductCardLayout mProductView;
    private CTCProduct mProduct;
    private Location mLocation;
    private TextView mStatusScreen;
    /**
     * Doubles as the loader id, so each product gets its own loader; -1 means no id has been read
     * yet.
     */
    private int mProductId = -1;
    private int mBrandId = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_product, container, false);
        // The preview is this fragment's child, which its manager keeps and restores with it.
        if (getChildFragmentManager().findFragmentById(R.id.preview_map_container) == null) {
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.preview_map_container, new PreviewMapFragment());
            fragmentTransaction.commit();
        }

        // This fetcher is reused by connect on each resume; connect only builds one itself if this
        // field is null.
        mLocationFetcher = new LocationFetcher(getActivity());

        mStatusScreen = findView(rootView, R.id.product_status_screen);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        //vertical parallax: the header image follows the scroll position
        ObservableScrollView scrollView = findView(R.id.fragment_product_frame);
        scrollView.setCallbacks(this);
        mHeaderImage = findView(R.id.fragment_product_header);

        findView(R.id.fragment_product_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Coordinates are added only once a fix has arrived; the product fields read
                // mProduct, which is set in onLoadFinished.
                Map<String, String> trackParams = new HashMap<>();
                trackParams.put("connectionType", CTCApplication.getFormattedConnectionType());
                if (mLocation != null) {
                    trackParams.put("gps.coordinates.lat", String.valueOf(mLocation.getLatitude()));
                    trackParams.put("gps.coordinates.long", String.valueOf(mLocation.getLongitude()));
                }
                trackParams.put("product.id", mProduct.getBackendId());
                TrackingHelper.track("action.product.buy", trackParams);

                // The extra event with the product id is sent only when the helper reports a first
                // buy.
                if (PreferenceHelper.isFirstBuy()) {
                    Map<String, String> params = new HashMap<>();
                    params.put("product.id", mProduct.getBackendId());
                    TrackingHelper.trackAdjust("ADJUST_EVENT_TOKEN", params);
                }
                startActivity(ChoosePOSActivity.createStartIntent(getActivity(), mProductId));
            }
        });

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        // Arguments are read only while the id is still -1, so a later resume keeps the id already
        // read; if the argument is missing, the id stays -1 and is used as the loader id.
        if (mProductId == -1 && getArguments() != null) {
            mProductId = getArguments().getInt("EXTRA_PRODUCT_ID", -1);
            mBrandId = getArguments().getInt("EXTRA_BRAND_ID", -1);
        }
        // An existing loader is restarted so the product is reloaded on each resume rather than
        // its cached result being reused.
        if (getLoaderManager().getLoader(mProductId) == null) {
            getLoaderManager().initLoader(mProductId, null, this);
        } else {
            getLoaderManager().restartLoader(mProductId, null, this);
        }

        connect();

        // The status screen is shown again on every resume and stays until a product arrives; its
        // text is left as it was.
        mStatusScreen.setVisibility(View.VISIBLE);

        super.onResume();
    }

    @Override
    public Loader<CTCProduct> onCreateLoader(int id, Bundle args) {
        return new ProductLoader(getActivity(), mProductId);
    }

    @Override
    public void onLoadFinished(Loader<CTCProduct> loader, CTCProduct data) {
        mProduct = data;
        // A null result shows the no-article message instead of content.
        if (mProduct != null) {
            TrackingHelper.track("screen.product", "product.id", mProduct.getBackendId());
            setupContent();
            mStatusScreen.setVisibility(View.GONE);
        } else {
            mStatusScreen.setVisibility(View.VISIBLE);
            mStatusScreen.setText(R.string.no_article);
        }
    }

    private void setupContent() {
        ImageCache.setOrRequestImage(mHeaderImage, mProduct.getHeader());

        //just put new views in place
        LinearLayout cardContainer = findView(R.id.fragment_product_card_container);
        // Each reload builds a new card, so the old one is removed first; otherwise reloads on
        // resume would stack cards in the container.
        if (mProductView != null) {
            cardContainer.removeView(mProductView);
        }
        mProductView = new ProductCardLayout(getActivity());
        mProductView.setProduct(mProduct, false, true);
        // mBrandId is -1 when the arguments carried no brand id.
        mProductView.setBrandTitle(mBrandId);
        cardContainer.addView(mProductView);

        ((AbstractBaseActivity) getActivity()).styleLabel(mProduct.getTitle());

        // The buy button frame is made visible only here, after a product has loaded.
        findView(R.id.fragment_product_button_frame).setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoaderReset(Loader<CTCProduct> loader) {

    }

    void connect() {
        if (mLocationFetcher == null) {
            Log.d(LOG_TAG, "Connect to LocationFetcher");
            mLocationFetcher = new LocationFetcher(getActivity());
        }
        // Called on each resume; the fetcher reports back through onNewLocation or onNoLocation.
        mLocationFetcher.connect(this);
    }

    void disconnect() {
        if (mLocationFetcher != null) {
            mLocationFetcher.disconnect();
        }
    }

    @Override
    public void onNewLocation(Location location, boolean animate) {
        // Only the first location after a connect is kept, since the fetcher is disconnected right
        // away; the next resume fetches a fresh one.
        mLocation = location;

        disconnect();
    }

    @Override
    public void onNoLocation() {
        // Without a new fix, mLocation keeps its previous value, or stays null, in which case the
        // buy tracking omits coordinates.
        disconnect();
    }

}
