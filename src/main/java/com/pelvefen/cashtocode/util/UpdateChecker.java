/*
 * Reads the "minVersionAndroid" config entry from the local database and compares it with a fixed
 * current version number. The result is false when no entry exists or its value is not an integer.
 */
package com.pelvefen.cashtocode.util;

import android.util.Log;

import com.pelvefen.cashtocode.database.DatabaseAdapter;
import com.pelvefen.cashtocode.database.model.CTCConfig;

import java.util.List;

public final class UpdateChecker {

    private static final String LOG_TAG = UpdateChecker.class.getSimpleName();

    private UpdateChecker() {
    }

    public static boolean isNewVersionRequired() {
        boolean returnValue = false;
        List<CTCConfig> configs = DatabaseAdapter.getInstance().getConfigDao()
                .queryForEq("key", "minVersionAndroid");
        if (!configs.isEmpty()) {
            CTCConfig config = configs.get(0);
            String minVersion = config.getValue();
            // Compared as a plain integer: a stored minVersion of "10300" is greater than 10204,
            // so an update is required, while "10204" is not.
            int currentVersion = 10204;
            try {
                // Only the first matching config row is used.
                if (Integer.valueOf(minVersion) > currentVersion) {
                    returnValue = true;
                }
            } catch (NumberFormatException e) {
                Log.w(LOG_TAG, "The minAndroidVersion is not an Integer but: " + minVersion);
            }
        }
        return returnValue;
    }
}
