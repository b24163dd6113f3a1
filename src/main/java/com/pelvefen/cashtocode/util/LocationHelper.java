package com.pelvefen.cashtocode.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Everything about address stuff
 */
public final class LocationHelper {

    private static final String LOG_TAG = LocationHelper.class.getSimpleName();

    private LocationHelper() {

    }
    /**
     * Check if the network or GPS location provider is enabled
     * @param ctx Application context
     * @return true if the device has some sort of location service enabled
     */
    public static boolean checkLocationEnabled(Context ctx) {
        LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);

        return  lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                || lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Find addresses to address
     *
     * @param ctx Application context
     * @param address The address
     * @return List with possible addresses
     */
    public static List<Address> findAddresses(Context ctx, String address) {
        List<Address> returnAddresses = new ArrayList<>();
        // Uses a German locale whatever the device setting, so address text comes back in German
        // form. At most 20 matches are returned.
        Geocoder coder = new Geocoder(ctx, Locale.GERMANY);
        try {
            returnAddresses = coder.getFromLocationName(address, 20);
        } catch (IOException e) {
            // On an I/O failure the empty list created above is returned.
            Log.e(LOG_TAG, e.getMessage(), e);
        }
        return returnAddresses;
    }

    /**
     * Find the marker closest to the given location
     *
     * @param location The user's location
     * @param markerOptions The points of sale
     * @return Index of the nearest marker, or -1 if none was found
     */
    public static int findNearestPOS(LatLng location, MarkerOptions[] markerOptions) {
        // Returns -1 for a null location or when every marker is null. Null entries are skipped.
        // Because of the strict less-than, ties keep the lower index. Distances are in meters.
        int nearestPOS = -1;
        if (location != null) {
            float dist = Float.MAX_VALUE;
            for (int i = 0; i < markerOptions.length; i++) {
                if (markerOptions[i] == null)
                    continue;
                float[] calcDist = new float[1];
                Location.distanceBetween(location.latitude, location.longitude,
                        markerOptions[i].getPosition().latitude, markerOptions[i].getPosition().longitude, calcDist);
                if (calcDist[0] < dist) {
                    nearestPOS = i;
                    dist = calcDist[0];
                }
            }
        }
        return nearestPOS;
    }

}
