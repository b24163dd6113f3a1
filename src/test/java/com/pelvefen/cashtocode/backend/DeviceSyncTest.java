/*
 * Checks device registration and re-sync against the StandInServer. After registration the
 * server's copy of the device must carry the default time zone's offset and the same support id
 * the app stored. Changing the default locale and syncing again must update the existing device
 * under the same backend id, with language, locale and region taken from the new locale.
 */
package com.pelvefen.cashtocode.backend;

import com.pelvefen.cashtocode.BackendTestBase;
import com.pelvefen.cashtocode.CTCApplication;
import com.pelvefen.cashtocode.database.DatabaseAdapter;
import com.pelvefen.cashtocode.database.model.CTCDevice;

import org.junit.Test;

import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class DeviceSyncTest extends BackendTestBase {

    @Test
    public void registersTheDeviceThenUpdatesItWhenAFieldChanged() throws Exception {
        // a phone in Newfoundland, three and a half hours behind UTC
        TimeZone.setDefault(TimeZone.getTimeZone("America/St_Johns"));
        // The time zone is set before registering, so the first sync reports its offset.
        String backendId = registerDevice();
        // The offset reaches the server as sign, hours, colon and minutes.
        assertEquals("-03:30", server.getDevice(backendId).get("timezone").asText());

        CTCDevice stored = DatabaseAdapter.getInstance().getDeviceDao().queryForAll().get(0);
        assertEquals(backendId, stored.getBackendId());
        assertEquals(server.getDevice(backendId).get("supportId").asText(), stored.getSupportId());
        assertNotNull(stored.getSupportId());

        // The user switches the phone to French: the next device sync sends a PUT for the same id.
        Locale.setDefault(Locale.FRANCE);
        // The wait needs both sides to show the change: the server's language field and the locale
        // stored in the app.
        CTCApplication.triggerDeviceSync();
        // path rather than get, so a missing language field gives an empty string instead of null
        // while the update is pending.
        waitFor("device update", () -> "fr".equals(server.getDevice(backendId).path("language").asText())
                && "fr_FR".equals(DatabaseAdapter.getDevice().getLocale()));

        stored = DatabaseAdapter.getInstance().getDeviceDao().queryForAll().get(0);
        // Same backend id as before: the device was updated, not registered anew.
        assertEquals(backendId, stored.getBackendId());
        // FR is the country part of Locale.FRANCE.
        assertEquals("FR", stored.getRegion());
    }
}
