/*
 * Stand-in for the Google Maps SDK's Marker (Play Services is not served by any registry).
 * A stand-in: a marker that GoogleMap.addMarker made from its options; it keeps its values, its
 * alpha and whether its info window is shown. Nothing is drawn.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng mPosition;
    private final String mTitle;
    private final String mSnippet;
    private float mAlpha;
    private boolean mInfoWindowShown = false;

    public Marker(MarkerOptions options) {
        mPosition = options.getPosition();
        mTitle = options.getTitle();
        mSnippet = options.getSnippet();
        mAlpha = options.getAlpha();
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public void setAlpha(float alpha) {
        mAlpha = alpha;
    }

    public float getAlpha() {
        return mAlpha;
    }

    /**
     * The map shows the info window of a clicked marker that has a title, unless the click
     * listener consumed the click.
     */
    public void showInfoWindow() {
        if (mTitle != null) {
            mInfoWindowShown = true;
        }
    }

    public void hideInfoWindow() {
        mInfoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowShown;
    }
}
