/*
 * Checks that LocationFetcher first reports the device's last known fix and then live fixes, until
 * one is accurate enough. ShadowLocationManager supplies the fixes, and the main looper's shadow
 * advances time between them. fix builds a GPS location stamped with the current wall clock and
 * elapsed-realtime clock; MapTest also uses it to set a device location.
 */
package com.pelvefen.cashtocode.buy;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.pelvefen.cashtocode.location.LocationFetcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationFetcherTest {

    /**
     * Accuracy is in metres. Both times are taken when the method is called, so a fix built ahead
     * of time is restamped before it is simulated, as the loop below does.
     */
    static Location fix(double lat, double lon, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    public void fixesSetOnTheDeviceReachTheFetcherUntilOneIsAccurate() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowLocationManager device = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        device.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(52.52, 13.40, 500));
        final List<String> received = new ArrayList<>();

        // The callback records each report as "lat,lon hadPlayServices", or "none", so the whole
        // sequence can be compared as one string.
        new LocationFetcher(context).connect(new LocationFetcher.LocationFetcherCallback() {
            @Override
            public void onNewLocation(Location loc, boolean hadPlayServices) {
                received.add(loc.getLatitude() + "," + loc.getLongitude() + " " + hadPlayServices);
            }

            @Override
            public void onNoLocation() {
                received.add("none");
            }
        });
        // Runs the work posted by connect, so the cached 500 m fix is reported before any live fix
        // exists.
        shadowOf(Looper.getMainLooper()).idle();
        // the fetcher asks for a fix every 20 s
        for (Location live : new Location[] {fix(52.53, 13.41, 80), fix(52.54, 13.42, 10), fix(48.2, 16.37, 10)}) {
            // Each step advances the clock by 21 s, past the 20 s request interval, before the
            // next fix is simulated.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
            // The elapsed time is restamped after the clock has moved, so the fix is current when
            // it arrives rather than 21 s old.
            live.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            device.simulateLocation(live);
        }
        // Drains any pending callbacks. The third fix, 10 m accurate like the second, never
        // appears because updates stopped once the 10 m fix at 52.54 was delivered.
        shadowOf(Looper.getMainLooper()).idle();

        // the cached fix first, then live ones until the first closer than 50 m ends the updates
        assertEquals("[52.52,13.4 false, 52.53,13.41 true, 52.54,13.42 true]", received.toString());
    }
}
