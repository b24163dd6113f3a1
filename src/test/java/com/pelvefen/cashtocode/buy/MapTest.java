/*
 * Tests the point-of-sale map. With a device fix or a searched address, MapActivity draws markers
 * for the synced points of sale, shows the nearest in full, fills its card and moves the camera
 * there. Through the Config annotation, DeviceGeocoder replaces Geocoder for this class, so any
 * search resolves to the contents of ADDRESSES. searchStephansplatz fills that list and submits a
 * query. highlighted and text read the map and the card back, and the map itself is the GoogleMap
 * of the activity's maps fragment.
 */
package com.pelvefen.cashtocode.buy;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.support.v4.widget.SearchViewCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.pelvefen.cashtocode.BackendTestBase;
import com.pelvefen.cashtocode.R;
import com.pelvefen.cashtocode.activity.MapActivity;
import com.pelvefen.cashtocode.contentful.POS;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = MapTest.DeviceGeocoder.class)
public class MapTest extends BackendTestBase {

    /**
     * The device's geocoder in these tests: every name finds the addresses given here. (Robolectric's
     * ShadowGeocoder answers only the listener form, not the blocking call the app makes.)
     */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Static, so addresses one test adds are still present for later tests of this class
         * unless something clears them.
         */
        static final List<Address> ADDRESSES = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) {
            return new ArrayList<>(ADDRESSES);
        }
    }

    private static String text(MapActivity activity, int id) {
        // The id is looked up inside the POS card, so views with the same id in list cards are
        // never matched.
        return ((TextView) activity.findViewById(R.id.pos_card).findViewById(id)).getText().toString();
    }

    /** The one POS marker (those have a snippet) drawn in full. */
    private static Marker highlighted(GoogleMap map) {
        // The assert fails the test if two markers with a snippet are fully opaque. null is
        // returned when none is.
        Marker found = null;
        for (Marker marker : map.getMarkers()) {
            if (marker.getSnippet() != null && marker.getAlpha() == 1.0f) {
                assertEquals(null, found);
                found = marker;
            }
        }
        return found;
    }

    /** Searches an address that the geocoder finds at Stephansplatz, Vienna. */
    private static void searchStephansplatz(MapActivity activity) {
        Address stephansplatz = new Address(Locale.GERMANY);
        stephansplatz.setLatitude(48.2082);
        stephansplatz.setLongitude(16.3738);
        stephansplatz.setPostalCode("1010");
        stephansplatz.setLocality("Wien");
        stephansplatz.setAddressLine(0, "Stephansplatz 1, 1010 Wien");
        DeviceGeocoder.ADDRESSES.add(stephansplatz);
        // The true argument submits the query, which sets off the app's geocoder lookup against
        // ADDRESSES.
        SearchViewCompat.setQuery(activity.mSearchView, "Stephansplatz, Wien", true);
    }

    @Test
    public void showsTheNearestPOSWithItsCardAndASearchedAddressMovesIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A 30 m GPS fix becomes the last known location, so the map starts around it before any
        // search.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, LocationFetcherTest.fix(52.52, 13.40, 30));
        final MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        final GoogleMap map = activity.mMapsFragment.getMap();
        waitFor("the POS markers", () -> activity.findViewById(R.id.pos_card).getVisibility() == View.VISIBLE);

        // Nine markers before the search. The search appends one more, the address's own marker,
        // at index 9, which brings the count to 10 below.
        assertEquals(9, map.getMarkers().size());
        assertEquals("Kiosk Alexanderplatz", highlighted(map).getTitle());
        // The camera target's latitude must equal the device fix's 52.52, within 1e-9.
        assertEquals(52.52, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals("Kiosk Alexanderplatz", text(activity, R.id.store_name));
        assertEquals("Dircksenstraße 2", text(activity, R.id.store_street));
        assertEquals("10178 Berlin", text(activity, R.id.store_plz));
        assertTrue(text(activity, R.id.store_open).startsWith("Heute geöffnet: "));
        assertEquals(7, text(activity, R.id.store_opening_hours).split("\n").length);
        // The distance is formatted as exactly three digits followed by " m".
        assertTrue(text(activity, R.id.store_distance).matches("\\d{3} m"));

        searchStephansplatz(activity);
        waitFor("the nearest POS to the address", () -> "Tabak Trafik Stephansplatz".equals(text(activity, R.id.store_name)));

        // After the search the field shows the found address's postal code and locality instead of
        // the typed query.
        assertEquals("1010 Wien", SearchViewCompat.getQuery(activity.mSearchView).toString());
        assertEquals(10, map.getMarkers().size());
        assertEquals("Mein Standort", map.getMarkers().get(9).getTitle());
        assertEquals("Tabak Trafik Stephansplatz", highlighted(map).getTitle());
        assertEquals(48.2082, map.getCameraPosition().target.latitude, 1e-9);
        activity.findViewById(R.id.calc_route).performClick();
        Intent route = shadowOf(activity).getNextStartedActivity();
        // The route intent's data is a Google Maps URL. saddr is the searched address's
        // coordinates and daddr is the highlighted point of sale's.
        assertEquals("http://maps.google.com/maps?saddr=48.2082,16.3738&daddr=48.2085,16.3731", route.getDataString());

        // the menu switches to the list, which holds the same POS nearest first
        shadowOf(activity).clickMenuItem(R.id.openListview);
        ListView list = (ListView) activity.findViewById(R.id.list);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.list_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pos_card).getVisibility());
        // Header views come before the items in the adapter, so the first point of sale sits at
        // index getHeaderViewsCount, not 0.
        int first = list.getHeaderViewsCount();
        assertEquals("Tabak Trafik Stephansplatz", ((POS) list.getAdapter().getItem(first)).getTitle());
        // a tap on a card's open control expands it
        View card = list.getAdapter().getView(first, null, list);
        // getView with a null convertView builds a new card outside the list. Clicking its open
        // control must reveal the route and close controls.
        card.findViewById(R.id.openCard).performClick();
        assertEquals(View.VISIBLE, card.findViewById(R.id.calc_route).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.closeCard).getVisibility());
    }

    @Test
    public void tappingTheSearchMarkerBeforeThePOSArriveKeepsTheMap() throws Exception {
        final MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        searchStephansplatz(activity);
        // No last known location is set in this test, so the search marker is the only marker at
        // index 0 when it is clicked.
        GoogleMap map = activity.mMapsFragment.getMap();
        // no device location; the searched address's marker is there before the POS around it
        map.performMarkerClick(map.getMarkers().get(0));
        // The points of sale still arrive after the click, and the card fills with the one nearest
        // the searched address.
        waitFor("the nearest POS to the address", () -> "Tabak Trafik Stephansplatz".equals(text(activity, R.id.store_name)));
    }
}
