package com.pelvefen.cashtocode.fragment;

import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.pelvefen.cashtocode.R;
import com.pelvefen.cashtocode.contentful.POS;
import com.pelvefen.cashtocode.location.PointOfSale;
import com.pelvefen.cashtocode.util.LocationHelper;
import com.pelvefen.cashtocode.util.POSHelper;
import com.pelvefen.cashtocode.util.TrackingHelper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

/**
 * Fragment to display a Google map with points of sale.
 */
public class MapsFragment extends SupportMapFragment
        implements GoogleMap.OnMarkerClickListener, GoogleMap.OnMapLoadedCallback {
    private static final String LOG_TAG = MapsFragment.class.getSimpleName();

    /**
     * Callback to show a selected point of sale.
     */
    public interface MapFragmentCallable {
        void showMarker(PointOfSale marker, int statusCode);
    }

    /**
     * The map object that represents a Google map.
     */
    private GoogleMap mMap;

    /**
     * Handed to the callback after a nearest-POS search; -1 until setStatuscode is called. Marker
     * clicks always pass -1.
     */
    private int mStatusCode = -1;

    private MapFragmentCallable mCallback;

    /**
     * Last known location and the marker options of the selected point of sale.
     */
    private Location mCurrentLocation;
    /**
     * Null until findNearestPOS finds a marker or a marker is clicked.
     */
    private MarkerOptions mCurrentMarker;

    /**
     * A location that is provided by the search.
     */
    private LatLng mUserDefinedLocation;

    /**
     * Built by populatePOS and null before that, which calculateAndApplyZoom checks.
     */
    private MarkerOptions[] mMarkers;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initialize();
    }

    /**
     * Initializes the map when map fragment is created.
     */
    void initialize() {
        // getMap returns null while the map is unavailable, so most later uses check mMap first.
        mMap = getMap();
        if (mMap != null) {
            // Requires a granted location permission; without one the call throws
            // SecurityException.
            mMap.setMyLocationEnabled(true);
            mMap.setOnMarkerClickListener(this);
            mMap.getUiSettings().setZoomControlsEnabled(false);
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
            mMap.setOnMapLoadedCallback(this);
        }
    }

    /**
     * Finds the nearest POS to the given location based on the marker list.
     * @param locationFrom starting location
     */
    void findNearestPOS(LatLng locationFrom) {
        // A negative index means no usable marker, and the map is left untouched.
        int nearestPOSIndex = LocationHelper.findNearestPOS(locationFrom, mMarkers);

        if (nearestPOSIndex >= 0) {
            // found a valid marker, go ahead
            mMap.clear();

            // clear() removed every marker, so all POS markers are re-added: the nearest at full
            // opacity, the rest at 0.3. The search marker is then added again after them.
            for (int i = 0; i < mMarkers.length; i++) {
                if (i == nearestPOSIndex) {
                    // Only the position of the nearest marker is copied into the current
                    // selection.
                    mCurrentMarker = new MarkerOptions().position(mMarkers[i].getPosition());
                    mMap.addMarker(mMarkers[i]).setAlpha(1.0f);
                } else {
                    mMap.addMarker(mMarkers[i]).setAlpha(0.3f);
                }
            }
            if (mUserDefinedLocation != null)
                mMap.addMarker(new MarkerOptions()
                        .position(mUserDefinedLocation)
                        .title(getString(R.string.own_location))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.icn_loc_marker)));

            // distanceBetween writes metres into distance[0], which is rounded to whole metres;
            // for example 1234.6 becomes "1235".
            float[] distance = new float[1];
            Location.distanceBetween(
                    locationFrom.latitude,
                    locationFrom.longitude,
                    mMarkers[nearestPOSIndex].getPosition().latitude,
                    mMarkers[nearestPOSIndex].getPosition().longitude,
                    distance);
            PointOfSale pos = new PointOfSale(mMarkers[nearestPOSIndex].getTitle(), mMarkers[nearestPOSIndex].getSnippet(), String.valueOf(Math.round(distance[0])));

            if (mCallback != null) {
                mCallback.showMarker(pos, mStatusCode);
            }
        }
    }

    public void setStatuscode(int statusCode) {
        mStatusCode = statusCode;
    }

    public void setCallback(MapFragmentCallable mCallback) {
        this.mCallback = mCallback;
    }

    @Override
    public void onMapLoaded() {
        // Zooms once the map has finished loading. populatePOS calls the same method when markers
        // arrive, so whichever comes last applies it.
        calculateAndApplyZoom();
    }

    /**
     * Implemented from interface. Highlights the clicked marker and shows the distance to it.
     *
     * @param marker pressed marker
     * @return true to consume click
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // The stored selection moves even when the clicked marker is the search-location marker.
        mCurrentMarker = new MarkerOptions().position(marker.getPosition());
        marker.hideInfoWindow();

        // Only POS markers carry a snippet, which holds the POS ID; the search-location marker has
        // none and is not selectable.
        final String clickedPOSId = marker.getSnippet();
        if (clickedPOSId != null) {
            mMap.clear();

            for (MarkerOptions m : mMarkers) {
                final String posId = m.getSnippet();
                if (clickedPOSId.equals(posId)) {
                    mMap.addMarker(m).setAlpha(1.0f);
                } else {
                    mMap.addMarker(m).setAlpha(0.3f);
                }
            }

            if (mUserDefinedLocation != null)
                mMap.addMarker(new MarkerOptions()
                        .position(mUserDefinedLocation)
                        .title(getString(R.string.own_location))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.icn_loc_marker)));

            float[] distance = new float[1];
            // Distance is measured from the searched location when one is set. Otherwise it uses
            // the last known location; with neither, no distance is shown.
            if (mUserDefinedLocation != null) {
                Location.distanceBetween(
                        mUserDefinedLocation.latitude,
                        mUserDefinedLocation.longitude,
                        marker.getPosition().latitude,
                        marker.getPosition().longitude,
                        distance);
            } else if (mCurrentLocation != null) {
                Location.distanceBetween(
                        mCurrentLocation.getLatitude(),
                        mCurrentLocation.getLongitude(),
                        marker.getPosition().latitude,
                        marker.getPosition().longitude,
                        distance);
            }
            PointOfSale pos = new PointOfSale(marker.getTitle(), marker.getSnippet(),
                    mUserDefinedLocation == null && mCurrentLocation == null ? "" : String.valueOf(Math.round(distance[0])));

            TrackingHelper.track("action.pos.select", "pos.id", pos.getPOSId());
            if (mCallback != null) {
                mCallback.showMarker(pos, -1);
            }
        } else {
            Log.e(LOG_TAG, "User Location is not clickable");
        }

        // Returning true suppresses the default centring of the camera and the info window.
        return true;
    }

    /**
     * Invoked from the parent activity or fragment when a new location is available.
     * @param location location object
     * @param animate whether the camera move is animated
     */
    public void onNewLocation(Location location, boolean animate) {
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());

        mCurrentLocation = location;

        if (mMap != null) {
            CameraUpdate updateCamera =
                    CameraUpdateFactory.newLatLngZoom(latLng, 14);
            if (animate)
                mMap.animateCamera(updateCamera);
            else
                mMap.moveCamera(updateCamera);
        }
    }

    /**
     * Moves the camera to a user inputted position and adds a marker for it.
     * @param address location object
     */
    public void setSearchLocation(Address address) {
        if (mMap != null) {
            // The search marker is added without clearing the map. findNearestPOS and
            // onMarkerClick add it again after each clear.
            mMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(address.getLatitude(), address.getLongitude())));
            mUserDefinedLocation = new LatLng(address.getLatitude(), address.getLongitude());
            mMap.addMarker(new MarkerOptions()
                    .position(mUserDefinedLocation)
                    .title(getString(R.string.own_location))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icn_loc_marker)));
        }
    }

    /**
     * Moves the camera to the set current location object if available.
     */
    public void showLocation() {
        if (mMap != null) {
            if (mCurrentLocation != null) {
                // Dropping the search location makes later nearest-POS and distance work use the
                // current location. clear() also removes the POS markers, which are not re-added
                // here.
                mUserDefinedLocation = null;
                mMap.clear();
                mMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude())));
            } else {
                Log.e(LOG_TAG, "No current location found");
            }
        }
    }

    /**
     * Enables or disables regular map gestures like zoom, rotate or scrolling.
     * @param enabled boolean
     */
    public void setGestures(boolean enabled) {
        // Requires mMap to be non-null.
        mMap.getUiSettings().setAllGesturesEnabled(enabled);
    }

    /**
     * Adds marker to map for all POS in the list.
     * @param pointsOfSale POS list to process
     */
    public void populatePOS(List<POS> pointsOfSale) {
        // create marker list for distance calculation and to add it to the
        // map
        mMarkers = POSHelper.createMarkers(pointsOfSale, getActivity());

        for (MarkerOptions marker : mMarkers) {
            // Null entries are skipped, and nothing is added while the map is missing. Markers
            // start dimmed at 0.3 until a nearest POS is highlighted.
            if (marker != null && mMap != null) {
                marker.icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.btn_marker));
                marker.alpha(0.3f);
                mMap.addMarker(marker);
            }
        }

        calculateAndApplyZoom();
    }

    private void calculateAndApplyZoom() {
        // Needs an attached activity, the map and markers. A searched location takes precedence
        // over the current location; with neither, nothing happens.
        if (getActivity() != null && mMap != null && mMarkers != null) {
            if (mUserDefinedLocation != null) {
                // Zoom is applied only when the fragment is visible, but the nearest POS is still
                // looked up.
                if (mMap != null && isVisible())
                    POSHelper.calculateAndApplyZoom(mMarkers, mUserDefinedLocation, mMap, getActivity());
                findNearestPOS(mUserDefinedLocation);
            } else if (mCurrentLocation != null) {
                if (mMap != null && isVisible())
                    POSHelper.calculateAndApplyZoom(mMarkers, new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()), mMap, getActivity());
                findNearestPOS(new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()));
            }
        }
    }

    public MarkerOptions getCurrentMarker() {
        return mCurrentMarker;
    }
}
