/*
 * Stand-in for the Google Maps SDK's BitmapDescriptorFactory (Play Services is not served by any
 * registry). A stand-in: it wraps the resource id in a BitmapDescriptor.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {

    }

    /**
     * Works before any map exists; the Maps SDK first needs maps initialized.
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
