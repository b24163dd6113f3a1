/*
 * Runs the point-of-sale search screen, which shows results either on a map fragment or in a list
 * fragment and switches between them from the options menu. A search origin comes either from an
 * address typed into the search field and geocoded, or from the device location delivered by the
 * location fetcher. requestPos prefers the typed address, and its results arrive in onPOSReceived
 * or onPOSError, which update both fragments. The fetcher is connected in onResume and
 * disconnected in onPause. The map fragment calls back into showMarker to toggle the bottom card
 * and the info panel, and mShowMap records which view is on screen.
 */
package com.pelvefen.cashtocode.activity;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SearchViewCompat;
import android.support.v4.widget.SearchViewCompat.OnCloseListenerCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvefen.cashtocode.R;
import com.pelvefen.cashtocode.backend.POSResultCallback;
import com.pelvefen.cashtocode.contentful.POS;
import com.pelvefen.cashtocode.fragment.MapsFragment;
import com.pelvefen.cashtocode.fragment.POSListFragment;
import com.pelvefen.cashtocode.location.LocationFetcher;
import com.pelvefen.cashtocode.location.PointOfSale;
import com.pelvefen.cashtocode.util.AndroidUtils;
import com.pelvefen.cashtocode.util.LocationHelper;
import com.pelvefen.cashtocode.util.POSHelper;
import com.pelvefen.cashtocode.util.StringUtils;
import com.pelvefen.cashtocode.util.TrackingHelper;
import com.pelvefen.cashtocode.widget.POSCardView;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * POS search. The POS can be shown on a list or map.
 */
public class MapActivity extends AbstractBaseActivity implements View.OnClickListener, MapsFragment.MapFragmentCallable, LocationFetcher.LocationFetcherCallback, POSResultCallback {

    public MapsFragment mMapsFragment;
    protected POSListFragment mListFragment;
    public View mSearchView;
    protected POSCardView mPOSCard;
    /**
     * Set by showMap and showList; read by the options menu to offer the other view, and by
     * showMarker and onPOSError so the card and info panel appear only while the map is showing.
     */
    protected boolean mShowMap = true;

    /**
     * Request codes for the two settings screens opened from the alerts; onActivityResult switches
     * on them.
     */
    private static final int SET_LOCATION_ENABLED = 0;
    private static final int SET_NETWORK_ENABLED = 1;
    private static final String LOG_TAG = MapActivity.class.getSimpleName();
    /**
     * First fix received in onNewLocation; once set it is never replaced there, so later fixes
     * neither move it nor start new requests.
     */
    private Location mCurrentLocation;
    /**
     * Set by the my-location button so that the next fix is sent to tracking with its coordinates,
     * then cleared in onNewLocation.
     */
    private boolean mTrackLocationOnce;
    private ImageView mSearchMyLocation;
    /**
     * Coordinates of the last geocoded search. They take precedence over mCurrentLocation as the
     * request origin and as the route start, and the my-location button clears them.
     */
    private LatLng mUserDefinedLocation;
    private ImageView mReload;
    private ImageView mBug;
    private ProgressBar mProgress;
    private TextView mInfoText;
    private RelativeLayout mPOSInfoLayout;
    private View mListContainer;
    private LocationFetcher mLocationFetcher;
    private RelativeLayout mSearchLayout;

    /**
     * Used only on API 11 and above. Text changes are consumed without action, and only a submit
     * starts a search.
     */
    private final SearchViewCompat.OnQueryTextListenerCompat mOnQueryTextListener = new SearchViewCompat.OnQueryTextListenerCompat() {

        public boolean onQueryTextChange(String newText) {
            return true;
        }

        public boolean onQueryTextSubmit(String query) {
            return triggerLocationSearch(query);
        }
    };
    /**
     * Kept so that a second alert is not stacked on top of one that is already showing.
     */
    private AlertDialog mNetworkAlertDialog = null;
    private AlertDialog mLocationAlertDialog = null;
    /**
     * Attached to the info panel so that touches on it do not pan the map underneath: map gestures
     * go off on press and back on at release, and returning true consumes the whole touch
     * sequence.
     */
    private View.OnTouchListener mDisableGestureListener = new View.OnTouchListener() {

        public boolean onTouch(final View v, final MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mMapsFragment.setGestures(false);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                mMapsFragment.setGestures(true);
            }
            return true;
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_search);

        // connect() recreates the fetcher if it is null, so this is the normal path rather than
        // the only one.
        mLocationFetcher = new LocationFetcher(this);
        mPOSInfoLayout = (RelativeLayout) findViewById(R.id.relativeLayout_information_map);
        mPOSInfoLayout.setVisibility(View.GONE);
        mReload = (ImageView) findViewById(R.id.reload_map);
        mBug = (ImageView) findViewById(R.id.image_bug_map);
        mProgress = (ProgressBar) findViewById(R.id.progress_bar_map);
        mProgress.setVisibility(View.GONE);
        mInfoText = (TextView) findViewById(R.id.information_text_map);

        // Must run before onResume, which clears focus on mSearchView and enables it.
        setupSearchView();
        mSearchMyLocation = (ImageView) findViewById(R.id.find_my_location);

        mPOSCard = (POSCardView) findViewById(R.id.pos_card);
        final FragmentManager fragmentManager = getSupportFragmentManager();
        // Both fragments are added in one transaction. commit() is asynchronous, so the callback
        // and status code are set on the fragment object before its view exists.
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        mMapsFragment = new MapsFragment();
        fragmentTransaction.add(R.id.map_container, mMapsFragment);
        mListFragment = new POSListFragment();
        fragmentTransaction.add(R.id.list_container, mListFragment);
        fragmentTransaction.commit();
        mMapsFragment.setCallback(this);
        mMapsFragment.setStatuscode(-1);
        mListContainer = findViewById(R.id.list_container);

        styleLabel(getString(R.string.title_activity_map_fragment));

        // Without Play Services the screen falls back to the list and shows the platform error
        // dialog for the current result code.
        if (!AndroidUtils.playServicesAvailable(this)) {
            showList();
            GooglePlayServicesUtil.getErrorDialog(AndroidUtils.getPlayServiceResultCode(this), this, 1).show();
            TrackingHelper.track("error.playservices");
        }

    }

    /**
     * Builds the search field: a platform SearchView on API 11+ or an EditText inflated from
     * search_row on older versions. Both are placed left of the my-location button, start disabled
     * until onResume, and lead to triggerLocationSearch.
     */
    private void setupSearchView() {
        mSearchLayout = (RelativeLayout) findViewById(R.id.search_map);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mSearchView = SearchViewCompat.newSearchView(this);
            // Looks up the platform's internal text view by its resource name to restyle it; the
            // null check covers builds where that id is not found.
            int searchSrcTextId = getResources().getIdentifier("android:id/search_src_text", null, null);
            EditText searchEditText = (EditText) mSearchView.findViewById(searchSrcTextId);
            if (searchEditText != null) {
                searchEditText.setTextColor(getResources().getColor(R.color.action_bar));
                searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }
            mSearchLayout.addView(mSearchView);

            // addView gave the view default params from its RelativeLayout parent, so this cast
            // holds and only the LEFT_OF rule is added.
            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSearchView.getLayoutParams();
            layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.find_my_location);
            mSearchView.setLayoutParams(layoutParams);
            mSearchView.setEnabled(false);
            SearchViewCompat.setQueryHint(mSearchView, getString(R.string.hint_searchView));
            // Keeps the field expanded instead of collapsed to an icon.
            SearchViewCompat.setIconified(mSearchView, false);
            SearchViewCompat.setOnQueryTextListener(mSearchView, mOnQueryTextListener);
            // Returning true consumes the close action, so the close button does not collapse the
            // field.
            SearchViewCompat.setOnCloseListener(mSearchView, new OnCloseListenerCompat() {
                @Override
                public boolean onClose() {
                    return true;
                }
            });
        } else {
            mSearchView = View.inflate(this, R.layout.search_row, null);
            mSearchLayout.addView(mSearchView);

            final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.find_my_location);
            mSearchView.setLayoutParams(layoutParams);
            mSearchView.setEnabled(false);
            ((EditText) mSearchView).setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Handles only the search action with non-empty text. Any other action returns
                    // false and is left to the system.
                    return actionId == EditorInfo.IME_ACTION_SEARCH && v != null && v.getText() != null && !StringUtils.isEmpty(v.getText().toString())
                            && triggerLocationSearch(v.getText().toString());
                }
            });
        }
    }

    /**
     * Sets the text without submitting it on API 11+, so filling in a geocoded address does not
     * start another search.
     */
    private void setSearchQuery(final String search) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            SearchViewCompat.setQuery(mSearchView, search, false);
        } else {
            ((EditText) mSearchView).setText(search);
        }
    }

    /**
     * Always returns true, so the submit or editor event counts as handled. Without a network only
     * the alert and the empty list appear. An empty query only hides the keyboard and collapses
     * the card. Commas become spaces before geocoding, e.g. "Main St,Town" becomes "Main St Town".
     */
    private boolean triggerLocationSearch(final String query) {
        AndroidUtils.hideKeyboard(this, mSearchView);
        mPOSCard.collapse();
        if (!AndroidUtils.isNetworkAvailable()) {
            showNetworkAlert();
            if (mListFragment != null) {
                mListFragment.setNoData();
            }
        } else if (!query.equals("")) {
            final String q = query.replace(",", " ").trim();
            trackLocationSearch(q);
            mMapsFragment.setStatuscode(-1);
            findAddress(q);
            // Moves focus off the search field after the search starts.
            mSearchMyLocation.requestFocus();
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackOnResume();

        // Connects only when location is enabled; otherwise it asks the user to turn it on.
        if (LocationHelper.checkLocationEnabled(this)) {
            connect();
        } else {
            showLocationAlert();
        }
        if (!AndroidUtils.isNetworkAvailable()) {
            showNetworkAlert();
        }

        // Made focusable so that requestFocus calls elsewhere can pull focus away from the search
        // field.
        mSearchMyLocation.setFocusable(true);
        mSearchMyLocation.setFocusableInTouchMode(true);
        mSearchMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (LocationHelper.checkLocationEnabled(MapActivity.this)) {
                    // Drops the typed origin so that requestPos falls back to mCurrentLocation. If
                    // no fix has arrived yet, requestPos shows the error panel, and the first fix
                    // from connect() then requests again.
                    mTrackLocationOnce = true;
                    connect();
                    setSearchQuery("");
                    mUserDefinedLocation = null;
                    mMapsFragment.setStatuscode(-1);
                    mMapsFragment.showLocation();
                    requestPos();
                } else {
                    showLocationAlert();
                }
            }
        });
        // The route starts at the typed origin, or else at the current fix, and ends at the map
        // fragment's current marker. For example, start (52.5, 13.4) and marker (48.1, 11.6) give
        // saddr=52.5,13.4&daddr=48.1,11.6, opened with ACTION_VIEW.
        mPOSCard.setCalcRouteOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    LatLng sourceAddress = null;
                    if (mUserDefinedLocation != null) {
                        sourceAddress = mUserDefinedLocation;
                    } else if (mCurrentLocation != null) {
                        sourceAddress = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
                    }
                    if (sourceAddress == null) {
                        Toast.makeText(MapActivity.this, R.string.error_calculate_route_no_source_address, Toast.LENGTH_LONG).show();
                    } else {
                        MarkerOptions marker = mMapsFragment.getCurrentMarker();
                        if (marker != null) {
                            final String url = "http://maps.google.com/maps?saddr=" + sourceAddress.latitude + "," + sourceAddress.longitude + "&daddr=" + marker.getPosition().latitude + ","
                                    + marker.getPosition().longitude;
                            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        } else {
                            Toast.makeText(MapActivity.this, R.string.error_calculate_route_no_destination_address, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, "error on calculating route", e);
                    Toast.makeText(MapActivity.this, R.string.error_calculate_route_no_destination_address, Toast.LENGTH_SHORT).show();
                }
            }
        });

        mPOSInfoLayout.setOnTouchListener(mDisableGestureListener);
        // Reload puts the panel into its loading state and then repeats the request for the same
        // origin.
        mReload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mInfoText.setText(R.string.search_pos);
                mProgress.setVisibility(View.VISIBLE);
                mBug.setVisibility(View.GONE);
                mReload.setVisibility(View.GONE);
                requestPos();
            }
        });

        // The field becomes usable only here, after all listeners are in place.
        mSearchView.clearFocus();
        mSearchView.setEnabled(true);
        AndroidUtils.hideKeyboard(this, mSearchView);

    }

    /**
     * Protected hook so that subclasses can report a different screen on resume.
     */
    protected void trackOnResume() {
        trackMap();
    }

    /**
     * Origin precedence is the typed address, then the first fix. With neither, no request is made
     * and the error panel is shown through onPOSError with a null response. This activity, as
     * POSResultCallback, receives the results.
     */
    private void requestPos() {
        if (mUserDefinedLocation != null) {
            mListFragment.setLoading();
            POSHelper.getOrRequestPOS(this, mUserDefinedLocation, 10);
        } else if (mCurrentLocation != null) {
            mListFragment.setLoading();
            POSHelper
                    .getOrRequestPOS(this, new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()), 10);
        } else {
            onPOSError(404, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with connect() in onResume, so location updates stop while the screen is in the
        // background.
        disconnect();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Checks the location setting again rather than trusting resultCode. Other request codes
        // fall through with no action.
        switch (requestCode) {
            case SET_LOCATION_ENABLED:
                if (LocationHelper.checkLocationEnabled(this)) {
                    connect();
                } else {
                    Toast.makeText(this, R.string.location_fetching_not_allowed, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Start receiving location updates from GooglePlayservices
     */
    public void connect() {
        // Lazily recreates the fetcher, then connects with this activity as the receiver of new
        // fixes.
        if (mLocationFetcher == null) {
            mLocationFetcher = new LocationFetcher(this);
            Log.i(LOG_TAG, "Connect to LocationFetcher");
        }
        mLocationFetcher.connect(this);
    }

    public void disconnect() {
        if (mLocationFetcher != null) {
            mLocationFetcher.disconnect();
        }
    }

    private void showNetworkAlert() {
        // Builds a new dialog only when none is showing; the Cancel button just lets the dialog
        // dismiss.
        if (mNetworkAlertDialog == null || !mNetworkAlertDialog.isShowing()) {
            final Builder alert = new Builder(this);
            alert.setMessage(R.string.pos_search_no_internet);
            alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alert.setNeutralButton(R.string.settings, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), SET_NETWORK_ENABLED);
                }
            });
            mNetworkAlertDialog = alert.show();
        }
    }

    private void showLocationAlert() {
        if (mLocationAlertDialog == null || !mLocationAlertDialog.isShowing()) {
            final Builder alert = new Builder(this);
            alert.setMessage(R.string.positioning_disabled);
            alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alert.setNeutralButton(R.string.settings, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), SET_LOCATION_ENABLED);
                }
            });
            mLocationAlertDialog = alert.show();
        }
    }

    /**
     * Fills the search field from a geocoded address. With postal code "12345" and first line
     * "Main St 1, 12345 Town", the line already holds the code, so the result is "12345" plus the
     * locality. With first line "Main St 1" it becomes "12345 Main St 1". Without a postal code it
     * is just the first line.
     */
    private void setAddressInField(final Address address) {
        final StringBuilder builder = new StringBuilder();
        if (address.getPostalCode() != null) {
            builder.append(address.getPostalCode());
        }
        // This unbraced if governs the whole inner if/else, so a null first line leaves only the
        // postal code.
        if (address.getAddressLine(0) != null)
            if (address.getPostalCode() != null) {
                if (address.getAddressLine(0).contains(address.getPostalCode())) {
                    builder.append(" ").append(address.getLocality());
                } else {
                    builder.append(" ").append(address.getAddressLine(0));
                }
            } else {
                builder.append(address.getAddressLine(0));
            }
        setSearchQuery(builder.toString());
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // The list item shows while the map is visible and the map item while the list is visible;
        // both are hidden while the drawer is open. showMap and showList invalidate the menu so
        // that this runs again.
        final boolean drawerOpen = isDrawerOpen();
        final MenuItem openListViewMenu = menu.findItem(R.id.openListview);
        final MenuItem openMapViewMenu = menu.findItem(R.id.openMapview);
        if (openListViewMenu != null) {
            openListViewMenu.setVisible(!drawerOpen && mShowMap);
        }
        if (openMapViewMenu != null) {
            openMapViewMenu.setVisible(!(drawerOpen || mShowMap));
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        boolean returnValue = true;
        // Hides the keyboard and moves focus off the search field before any view switch.
        AndroidUtils.hideKeyboard(this, mPOSCard);
        mSearchMyLocation.requestFocus();
        switch (id) {
            case R.id.openListview:
                showList();
                break;
            case R.id.openMapview:
                // Without Play Services the map stays hidden, the error dialog appears and the
                // search bar is removed from the list view.
                if (AndroidUtils.playServicesAvailable(this)) {
                    showMap();
                } else {
                    GooglePlayServicesUtil.getErrorDialog(AndroidUtils.getPlayServiceResultCode(this), this, 1).show();
                    mSearchLayout.setVisibility(View.GONE);
                }
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }

    private void showMap() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // A selected marker brings back its card; otherwise the info panel returns only when a
        // search origin exists, showing whatever text it last held.
        if (mMapsFragment.getCurrentMarker() != null) {
            mPOSCard.setVisibility(View.VISIBLE);
        } else {
            if (mCurrentLocation != null || mUserDefinedLocation != null) {
                mPOSInfoLayout.setVisibility(View.VISIBLE);
            }
        }
        mListContainer.setVisibility(View.GONE);
        fragmentTransaction.show(mMapsFragment);
        fragmentTransaction.commit();
        mShowMap = true;
        supportInvalidateOptionsMenu();
        trackMap();
    }

    protected void showList() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The card and info panel are map overlays, so they are hidden together with the map
        // fragment.
        mPOSCard.setVisibility(View.GONE);
        mPOSInfoLayout.setVisibility(View.GONE);
        mListContainer.setVisibility(View.VISIBLE);
        fragmentTransaction.hide(mMapsFragment);
        fragmentTransaction.commit();
        mShowMap = false;
        supportInvalidateOptionsMenu();
        mSearchMyLocation.requestFocus();
        trackList();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.map, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * @param addressString
     * @return true if address could be found by Geocoder else false
     */
    public boolean findAddress(final String addressString) {
        final List<Address> addresses = LocationHelper.findAddresses(MapActivity.this, addressString);
        boolean returnValue;
        if (addresses != null && !addresses.isEmpty()) {
            mMapsFragment.setSearchLocation(addresses.get(0));
            setAddressInField(addresses.get(0));
            mUserDefinedLocation = new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude());
            requestPos();
            returnValue = true;
        } else {
            final AlertDialog.Builder alert = new AlertDialog.Builder(MapActivity.this);
            alert.setMessage(R.string.no_pos_results);
            alert.setNeutralButton(R.string.ok, null);
            alert.show();
            if (mListFragment != null) {
                mListFragment.setNoData();
            }
            trackFindAddress();
            returnValue = false;
        }
        return returnValue;
    }

    @Override
    public void showMarker(final PointOfSale item, final int statusCode) {
        // Status -1 hides the panel and shows the card only on the map view; -2 hides both; any
        // other code shows the no-result panel with reload. The card always receives the item,
        // even when it is hidden.
        if (statusCode == -1) {
            mPOSInfoLayout.setVisibility(View.GONE);
            if (mShowMap) {
                mPOSCard.setVisibility(View.VISIBLE);
            }
        } else {
            if (statusCode == -2) {
                mPOSCard.setVisibility(View.GONE);
                mPOSInfoLayout.setVisibility(View.GONE);
            } else {
                mPOSCard.setVisibility(View.GONE);
                mPOSInfoLayout.setVisibility(View.VISIBLE);
                mInfoText.setText(R.string.no_pos_found);
                mProgress.setVisibility(View.GONE);
                mBug.setVisibility(View.VISIBLE);
                mReload.setVisibility(View.VISIBLE);
            }
        }
        mPOSCard.setPointOfSale(item);
    }

    @Override
    int getDrawerItemId() {
        return R.id.navdrawer_title_pos_search;
    }

    @Override
    public void onNewLocation(final Location location, final boolean shouldZoom) {
        // Tracks at most one fix per my-location press. Only the first fix ever is stored,
        // forwarded to the map and used to request points of sale.
        Log.d(LOG_TAG, "New location: " + location.getLatitude() + ":" + location.getLongitude());
        if (mTrackLocationOnce) {
            final Map<String, String> trackParams = new HashMap<String, String>();
            trackParams.put("gps.coordinates.lat", String.valueOf(location.getLatitude()));
            trackParams.put("gps.coordinates.long", String.valueOf(location.getLongitude()));
            trackLocation(trackParams);
            mTrackLocationOnce = false;
        }
        if (mCurrentLocation == null) {
            mCurrentLocation = location;
            mMapsFragment.onNewLocation(mCurrentLocation, shouldZoom);
            requestPos();
        }

    }

    @Override
    public void onNoLocation() {
    }

    @Override
    public void onPOSError(int statusCode, JSONObject responseJson) {
        // statusCode does not change what is shown: the list is always emptied, and on the map
        // view the panel shows the no-internet text with reload.
        Log.e(LOG_TAG, responseJson == null ? "" : responseJson.toString());
        if (mListFragment != null) {
            mListFragment.setNoData();
        }
        if (mShowMap) {
            mPOSCard.setVisibility(View.GONE);
            mReload.setVisibility(View.VISIBLE);
            mProgress.setVisibility(View.GONE);
            mBug.setVisibility(View.VISIBLE);
            mInfoText.setText(R.string.pos_search_no_internet);
            mPOSInfoLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPOSReceived(final List<POS> posList) {
        // The list receives the same origin the request used. If neither origin is set, only the
        // map is populated.
        if (mListFragment != null) {
            if (mUserDefinedLocation != null) {
                mListFragment.populateList(this, mUserDefinedLocation, posList);
            } else if (mCurrentLocation != null) {
                mListFragment.populateList(this, new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()), posList);
            }
        }
        if (mMapsFragment != null) {
            mMapsFragment.populatePOS(posList);
        }
    }

    protected void trackMap() {
        TrackingHelper.track("screen.map.map");
    }

    protected void trackList() {
        TrackingHelper.track("screen.map.list");
    }

    protected void trackLocation(final Map<String, String> trackParams) {
        TrackingHelper.track("action.map.locate", trackParams);
    }

    /**
     * Starts a timed input.map event carrying the query; trackFindAddress uses the same event name
     * without parameters.
     */
    protected void trackLocationSearch(final String query) {
        TrackingHelper.trackTimed("input.map", "query", query);
    }

    protected void trackFindAddress() {
        TrackingHelper.trackTimed("input.map");
    }

}
