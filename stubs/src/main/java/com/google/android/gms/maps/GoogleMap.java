/*
 * Stand-in for the Google Maps SDK's GoogleMap (Play Services is not served by any registry).
 * A stand-in: no map is drawn. It keeps the markers, camera, UI settings and listeners that the
 * app gives it, tells the map-loaded callback once the map's view exists, and performMarkerClick
 * hands a marker click to the marker-click listener.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    /**
     * The camera starts on a world view.
     */
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 2f);
    private final List<Marker> mMarkers = new ArrayList<>();
    private final UiSettings mUiSettings = new UiSettings();
    private boolean mMyLocationEnabled = false;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnMapLoadedCallback mOnMapLoadedCallback;
    private boolean mLoaded = false;

    GoogleMap() {

    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    /**
     * The callback is told once, on the main thread, when the map has loaded; set on a map that has
     * loaded already, it is told right after.
     */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mOnMapLoadedCallback = callback;
        if (mLoaded && callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notifyMapLoaded();
                }
            });
        }
    }

    /**
     * Called by SupportMapFragment once its view is attached.
     */
    void onLoaded() {
        mLoaded = true;
        notifyMapLoaded();
    }

    private void notifyMapLoaded() {
        OnMapLoadedCallback callback = mOnMapLoadedCallback;
        mOnMapLoadedCallback = null;
        if (callback != null) {
            callback.onMapLoaded();
        }
    }

    public Marker addMarker(MarkerOptions options) {
        // A marker without a position is added here with a null position, where the Maps SDK
        // throws IllegalArgumentException.
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        return marker;
    }

    public void clear() {
        mMarkers.clear();
    }

    /**
     * The markers on the map, oldest first.
     */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(mMarkers));
    }

    public void moveCamera(CameraUpdate update) {
        // The zoom is not clamped, where the Maps SDK keeps it between the map's minimum and
        // maximum zoom levels.
        float zoom = Float.isNaN(update.mZoom) ? mCameraPosition.zoom : update.mZoom;
        mCameraPosition = new CameraPosition(update.mTarget, zoom);
    }

    /**
     * Nothing is drawn, so the camera is at its end point at once.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    /**
     * A click on a marker: the listener may consume it; otherwise the map shows the marker's info
     * window and centres the camera on it.
     *
     * @return true if the listener consumed the click
     */
    public boolean performMarkerClick(Marker marker) {
        if (mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(marker)) {
            return true;
        }
        marker.showInfoWindow();
        moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        return false;
    }
}
