/*
 * Reads and writes a few flags, counters and values in the app's default SharedPreferences,
 * reached through the application instance so callers pass no Context. Writes use apply(), which
 * updates the in-memory values at once and saves to disk in the background, so a read right after
 * a write already sees the new value.
 */
package com.pelvefen.cashtocode.util;

import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import com.pelvefen.cashtocode.CTCApplication;

/**
 * Small values kept across app starts, in the default shared preferences.
 */
public final class PreferenceHelper {

    /**
     * Key names of the stored values; renaming one makes existing installs lose that value.
     */
    private static final String KEY_CAMPAIGN_ATTRIBUTION = "campaign_attribution";
    private static final String KEY_LAST_SECTOR = "last_sector";
    private static final String KEY_FIRST_BUY = "first_buy";
    private static final String KEY_SUCCESS_COUNT = "success_count";
    private static final String KEY_FIRST_STARTUP = "first_startup";
    private static final String KEY_LAST_LOCATION_LAT = "last_location_lat";
    private static final String KEY_LAST_LOCATION_LON = "last_location_lon";

    private PreferenceHelper() {
    }

    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(CTCApplication.getInstance());
    }

    /**
     * The install referrer; "" when none was received.
     */
    public static String getCampaignAttribution() {
        return getPreferences().getString(KEY_CAMPAIGN_ATTRIBUTION, "");
    }

    public static void setCampaignAttribution(String attribution) {
        getPreferences().edit().putString(KEY_CAMPAIGN_ATTRIBUTION, attribution).apply();
    }

    /**
     * Local id of the sector shown last; -1 when none was chosen yet.
     */
    public static int getLastSector() {
        return getPreferences().getInt(KEY_LAST_SECTOR, -1);
    }

    public static void setLastSector(int sectorId) {
        getPreferences().edit().putInt(KEY_LAST_SECTOR, sectorId).apply();
    }

    /**
     * True only the first time it is asked.
     */
    public static boolean isFirstBuy() {
        // Reads and clears the flag in one call, so any later call, even in the same session,
        // returns false.
        boolean firstBuy = getPreferences().getBoolean(KEY_FIRST_BUY, true);
        if (firstBuy) {
            getPreferences().edit().putBoolean(KEY_FIRST_BUY, false).apply();
        }
        return firstBuy;
    }

    /**
     * Counts a successful purchase and tells whether it is the second one.
     */
    public static boolean isSecondSuccess() {
        // The counter grows on every call, 1, 2, 3 and so on, and only the call that makes it 2
        // returns true.
        int count = getPreferences().getInt(KEY_SUCCESS_COUNT, 0) + 1;
        getPreferences().edit().putInt(KEY_SUCCESS_COUNT, count).apply();
        return count == 2;
    }

    /**
     * True until setFirstStartup() records that the first start (the tutorial) is done.
     */
    public static boolean isFirstStartup() {
        return getPreferences().getBoolean(KEY_FIRST_STARTUP, true);
    }

    public static void setFirstStartup() {
        getPreferences().edit().putBoolean(KEY_FIRST_STARTUP, false).apply();
    }

    public static void setLastKnownLocation(Location location) {
        // Both coordinates go through one editor and one apply(), so they are written together.
        getPreferences().edit()
                .putFloat(KEY_LAST_LOCATION_LAT, (float) location.getLatitude())
                .putFloat(KEY_LAST_LOCATION_LON, (float) location.getLongitude())
                .apply();
    }
}
