/*
 * Fetches points of sale through the backend request queue, keeps the last answer in static fields
 * as a one-entry cache, and turns POS objects into map markers whose snippet packs the data
 * PointOfSale reads back. getOrRequestPOS reads and fills the cache; createMarkers formats each
 * POS with OpeningDaysHelper; calculateAndApplyZoom picks the camera zoom from the marker
 * positions. A newer answer for any location replaces the cached one.
 */
package com.pelvefen.cashtocode.util;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;

import com.pelvefen.cashtocode.CTCApplication;
import com.pelvefen.cashtocode.backend.BackendRequestFactory;
import com.pelvefen.cashtocode.backend.POSResultCallback;
import com.pelvefen.cashtocode.contentful.POS;
import com.pelvefen.cashtocode.location.PointOfSale;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Requests the points of sale near a location and turns them into map markers.
 */
public final class POSHelper {

    /**
     * How long a received list answers a request for the same location and limit.
     */
    private static final long CACHE_MAX_AGE_MS = 5 * 60 * 1000;

    /**
     * Zoom used when there is nothing to fit, as for a new location on the map.
     */
    private static final float DEFAULT_ZOOM = 14;
    /**
     * Clamp range of the computed zoom; a single marker a few metres away would otherwise give a
     * value above 16.
     */
    private static final float MAX_ZOOM = 16;
    private static final float MIN_ZOOM = 2;

    /**
     * Metres per pixel (dp) at zoom 0 at the equator.
     */
    private static final double METERS_PER_DP_AT_ZOOM_0 = 156543.03392;

    /**
     * One-entry cache shared by every caller: the request key (location and limit), the answer and
     * its elapsedRealtime time; written only on success.
     */
    private static LatLng sCachedLocation;
    private static int sCachedLimit;
    private static List<POS> sCachedPOS;
    private static long sCachedAt;

    private POSHelper() {

    }

    /**
     * Hands the points of sale near the location to the callback: the list last received for the
     * same location and limit if it is recent, else the one the POS request brings. Either way
     * the callback is called later on the main thread.
     */
    public static void getOrRequestPOS(final POSResultCallback callback, final LatLng location, final int limit) {
        final List<POS> cached = getCachedPOS(location, limit);
        if (cached != null) {
            // Posting instead of calling directly keeps the cached path asynchronous like the
            // network path, so the callback never runs before this method returns.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onPOSReceived(cached);
                }
            });
            return;
        }

        CTCApplication.getBackendQueue().add(BackendRequestFactory.getPOSRequest(new POSResultCallback() {
            @Override
            public void onPOSReceived(List<POS> posList) {
                // Errors leave the cache as it was; only a successful list is stored, together
                // with the time it arrived.
                sCachedLocation = location;
                sCachedLimit = limit;
                sCachedPOS = posList;
                // elapsedRealtime does not jump when the wall clock is changed, so the age test
                // does not break.
                sCachedAt = SystemClock.elapsedRealtime();
                callback.onPOSReceived(posList);
            }

            @Override
            public void onPOSError(int code, JSONObject result) {
                callback.onPOSError(code, result);
            }
        }, location, limit));
    }

    private static List<POS> getCachedPOS(LatLng location, int limit) {
        // The location must match exactly, double for double; any other location or limit misses.
        // E.g. a list stored 4 minutes ago for the same key is reused, one stored 6 minutes ago is
        // not.
        if (sCachedPOS != null && sCachedLocation != null
                && sCachedLocation.latitude == location.latitude
                && sCachedLocation.longitude == location.longitude
                && sCachedLimit == limit
                && SystemClock.elapsedRealtime() - sCachedAt < CACHE_MAX_AGE_MS) {
            return sCachedPOS;
        }
        return null;
    }

    /**
     * One marker per POS that has a location, titled with the POS title. The snippet holds the
     * fields that {@link PointOfSale} reads, ';'-separated in its order: street, zip and city,
     * today's opening, the opening hours (',' between days), title, POS id and icon URL.
     */
    public static MarkerOptions[] createMarkers(List<POS> pointsOfSale, FragmentActivity activity) {
        final List<MarkerOptions> markers = new ArrayList<>();
        for (POS pos : pointsOfSale) {
            // A POS without a location cannot be placed, so it gets no marker and the array can be
            // shorter than the list.
            if (pos.getLocation() == null) {
                continue;
            }
            final String[] fields = new String[7];
            fields[PointOfSale.STREET] = pos.getAddress();
            fields[PointOfSale.PLZ] = pos.getZip() + " " + pos.getCity();
            fields[PointOfSale.OPENING] = OpeningDaysHelper.getOpenToday(activity, pos.getOpeningHours());
            fields[PointOfSale.OPENING_HOURS] = OpeningDaysHelper.getOpeningHours(pos.getOpeningHours(), ",");
            fields[PointOfSale.TITLE] = pos.getTitle();
            fields[PointOfSale.ID] = pos.getId();
            fields[PointOfSale.ICON_URL] = pos.getIconUrl();

            final StringBuilder snippet = new StringBuilder();
            for (int i = 0; i < fields.length; i++) {
                if (i > 0) {
                    snippet.append(';');
                }
                // A ';' inside a field would shift the fields after it.
                if (fields[i] != null) {
                    // A null field leaves an empty slot between separators, so there are always
                    // six ';' and later fields keep their positions.
                    snippet.append(fields[i].replace(';', ','));
                }
            }

            markers.add(new MarkerOptions()
                    .position(new LatLng(pos.getLocation().getLat(), pos.getLocation().getLon()))
                    .title(pos.getTitle())
                    .snippet(snippet.toString()));
        }
        return markers.toArray(new MarkerOptions[markers.size()]);
    }

    /**
     * Centres the camera on the location with the largest zoom that still shows every marker
     * around it on the screen.
     */
    public static void calculateAndApplyZoom(MarkerOptions[] markers, LatLng location, GoogleMap map, FragmentActivity activity) {
        // Straight-line distance in metres from the centre to the farthest marker; null markers
        // and positions are skipped.
        float maxDistance = 0;
        for (MarkerOptions marker : markers) {
            if (marker != null && marker.getPosition() != null) {
                final float[] distance = new float[1];
                Location.distanceBetween(location.latitude, location.longitude,
                        marker.getPosition().latitude, marker.getPosition().longitude, distance);
                maxDistance = Math.max(maxDistance, distance[0]);
            }
        }

        float zoom = DEFAULT_ZOOM;
        // With no markers, or all of them on the centre, the distance stays 0 and the default zoom
        // is used instead of dividing by zero.
        if (maxDistance > 0) {
            // The farthest marker has to fit into the smaller half of the screen, with a margin.
            final DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            final double halfScreenDp = Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density / 2 * 0.8;
            // Metres per dp shrink with the cosine of the latitude, e.g. to half at 60 degrees,
            // which adds one zoom step for the same distance.
            final double metersPerDpAtZoom0 = METERS_PER_DP_AT_ZOOM_0 * Math.cos(Math.toRadians(location.latitude));
            // Each zoom step halves the metres per dp, so the zoom is log2 of the metres the half
            // screen spans at zoom 0 over the distance, rounded down so the marker fits. E.g. 1080
            // x 1920 px at density 3 gives 144 dp, about 22,542,000 m at the equator; a marker at
            // 2000 m gives log2(11271) ≈ 13.46, so zoom 13.
            zoom = (float) Math.floor(Math.log(metersPerDpAtZoom0 * halfScreenDp / maxDistance) / Math.log(2));
            zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        }
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(location, zoom));
    }
}
