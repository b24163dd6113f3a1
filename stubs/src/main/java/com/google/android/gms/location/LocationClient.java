/*
 * Stand-in for Play Services' LocationClient (Play Services is not served by any registry).
 * A stand-in: the fused location provider is the device's own android.location.LocationManager.
 * connect() reports connected on the main thread, getLastLocation() is the newest last known fix
 * of the device's providers, and requested updates are the enabled providers' fixes.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.Map;

public class LocationClient implements GooglePlayServicesClient {

    private static final String LOG_TAG = LocationClient.class.getSimpleName();

    private final LocationManager mLocationManager;
    private final ConnectionCallbacks mConnectionCallbacks;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The device listener registered for each of the app's listeners.
     */
    private final Map<LocationListener, android.location.LocationListener> mListeners = new HashMap<>();
    private boolean mConnecting = false;
    private boolean mConnected = false;

    /**
     * Connecting cannot fail here, so the failure listener is never called.
     */
    public LocationClient(Context context, ConnectionCallbacks connectionCallbacks,
            OnConnectionFailedListener connectionFailedListener) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mConnectionCallbacks = connectionCallbacks;
    }

    /**
     * Returns at once; onConnected follows on the main thread, unless disconnect() comes first.
     */
    @Override
    public void connect() {
        if (mConnected || mConnecting) {
            return;
        }
        mConnecting = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mConnecting) {
                    mConnecting = false;
                    mConnected = true;
                    mConnectionCallbacks.onConnected(null);
                }
            }
        });
    }

    /**
     * Ends the connection and every location request made through it.
     */
    @Override
    public void disconnect() {
        for (android.location.LocationListener deviceListener : mListeners.values()) {
            mLocationManager.removeUpdates(deviceListener);
        }
        mListeners.clear();
        mConnecting = false;
        mConnected = false;
    }

    @Override
    public boolean isConnected() {
        return mConnected;
    }

    @Override
    public boolean isConnecting() {
        return mConnecting;
    }

    /**
     * @return the newest last known fix of any of the device's providers, or null
     */
    public Location getLastLocation() {
        checkConnected();
        Location newest = null;
        for (String provider : mLocationManager.getAllProviders()) {
            try {
                Location location = mLocationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            } catch (SecurityException e) {
                Log.w(LOG_TAG, "No permission for provider " + provider, e);
            }
        }
        return newest;
    }

    /**
     * Fixes of every enabled provider but the passive one (which would repeat them) go to the
     * listener on the main thread. A listener that is registered already is registered anew.
     */
    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        checkConnected();
        removeLocationUpdates(listener);
        android.location.LocationListener deviceListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        mListeners.put(listener, deviceListener);
        // Each enabled provider delivers its own fixes, so the listener can get several per
        // interval, where the fused provider gives one merged stream; a provider enabled after
        // this call is not added.
        for (String provider : mLocationManager.getProviders(true)) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                // Priority only reaches the log; the fused provider would use it to weigh accuracy
                // against power, while here the enabled providers alone decide what is used.
                Log.d(LOG_TAG, "Requesting updates from " + provider + " (priority " + request.getPriority()
                        + ", interval " + request.getInterval() + " ms, displacement "
                        + request.getSmallestDisplacement() + " m)");
                // The interval becomes LocationManager's minimum time between fixes, where the
                // fused provider treats it as the desired rate.
                mLocationManager.requestLocationUpdates(provider, request.getInterval(),
                        request.getSmallestDisplacement(), deviceListener, Looper.getMainLooper());
            }
        }
    }

    public void removeLocationUpdates(LocationListener listener) {
        checkConnected();
        android.location.LocationListener deviceListener = mListeners.remove(listener);
        if (deviceListener != null) {
            mLocationManager.removeUpdates(deviceListener);
        }
    }

    private void checkConnected() {
        if (!mConnected) {
            throw new IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
        }
    }
}
