/*
 * Stand-in for the Google Maps SDK's BitmapDescriptor (Play Services is not served by any
 * registry). A stand-in: it keeps the drawable resource a marker icon was made from; nothing is
 * drawn.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }

    public int getResourceId() {
        return mResourceId;
    }
}
