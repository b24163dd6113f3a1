/*
 * Wraps a Play Services LocationClient so that a caller receives location fixes through
 * LocationFetcherCallback. connect() stores the callback and starts the client, and onConnected()
 * then subscribes to updates and reports any cached fix. Each update is passed on and saved
 * through PreferenceHelper. Updates stop on their own once a fix is accurate enough, because
 * onLocationChanged calls disconnect(), and onDisconnected then removes the listener. A failed
 * connection is reported as onNoLocation.
 */
package com.pelvefen.cashtocode.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.pelvefen.cashtocode.util.PreferenceHelper;
import com.pelvefen.cashtocode.util.TimeUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

public class LocationFetcher implements GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener, LocationListener {

    /**
     * Receives results; the boolean is false for the cached fix read in onConnected and true for
     * fixes delivered by updates.
     */
    public interface LocationFetcherCallback {
        void onNewLocation(Location loc, boolean hadPlayServices);
        void onNoLocation();
    }

    private static final String LOG_TAG = LocationFetcher.class.getSimpleName();
    /**
     * Set by onConnected so that onDisconnected removes updates only after they were requested; it
     * is never reset.
     */
    private boolean mOnConnectedWasCalled = false;

    /**
     * setInterval takes milliseconds, so the 20 second value is converted before use.
     */
    private static final long REQUEST_INTERVAL = TimeUtils.msFromSeconds(20);
    /**
     * Passed to setSmallestDisplacement, which counts meters, so a move of less than 20 m produces
     * no update.
     */
    private static final long MIN_DISPLACEMENT = 20L;

    private final LocationClient mClient;
    private final LocationRequest mLocationRequest;
    private LocationFetcherCallback mCallback;

    public LocationFetcher(Context ctx) {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        mLocationRequest.setInterval(REQUEST_INTERVAL);
        mLocationRequest.setSmallestDisplacement(MIN_DISPLACEMENT);

        mClient = new LocationClient(ctx, this, this);
    }

    public void disconnect() {
        // When the client is idle, this logs instead of calling disconnect.
        if (!mClient.isConnected() && !mClient.isConnecting()) {
            Log.i(LOG_TAG, "Can't disconnect. Client not connected or not connecting.");
        }
        else {
            mClient.disconnect();
        }
    }

    public void connect(LocationFetcherCallback callback) {

        if (callback == null) {
            throw new IllegalArgumentException("Callback can't be null!");
        }

        // Starts the client only when it is idle; a repeated call while it is connecting or
        // connected just replaces the callback.
        if (!mClient.isConnected() && !mClient.isConnecting()) {
            mClient.connect();
        }

        mCallback = callback;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Updates can only be requested here, after connecting, because the client rejects
        // requests while it is not connected.
        mClient.requestLocationUpdates(mLocationRequest, this);

        // there might be a cached location available already
        // let's try!
        Location loc = mClient.getLastLocation();
        if (loc != null) {
            mCallback.onNewLocation(loc, false);
        }

        mOnConnectedWasCalled = true;
    }

    @Override
    public void onDisconnected() {
        if (mOnConnectedWasCalled) {
            try {
                mClient.removeLocationUpdates(this);
            }
            catch (IllegalStateException e) {
                // this shouldn't happen but seems to be an issue with the Play Service library
                Log.e(LOG_TAG, "This shouldn't happen but seems to be an issue with the Play Service library");
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        mCallback.onNoLocation();
    }

    @Override
    public void onLocationChanged(Location location) {
        // The listener is notified before the fix is stored in preferences and before the accuracy
        // check may disconnect.
        mCallback.onNewLocation(location, true);
        PreferenceHelper.setLastKnownLocation(location);

        // once we've reached a good (accuracy < 50m) we can stop listening for location changes
        if (location.getAccuracy() < 50) {
            disconnect();
        }
    }
}
