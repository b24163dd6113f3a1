/*
 * Sends the install-referrer broadcast, checks that the referrer string is stored in preferences,
 * and then waits for a device sync to deliver it to the test server as the device's attribution.
 * registerDevice runs first so the server has a device whose attribution can be read back.
 */
package com.pelvefen.cashtocode.purchases;

import android.content.Intent;

import com.pelvefen.cashtocode.BackendTestBase;
import com.pelvefen.cashtocode.CTCApplication;
import com.pelvefen.cashtocode.util.PreferenceHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;

public class InstallReceiverTest extends BackendTestBase {

    @Test
    public void theReferrerIsStoredAndSentWithTheDevice() throws Exception {
        final String deviceId = registerDevice();
        final String referrer = "utm_source=flyer&utm_campaign=spring";

        CTCApplication.getInstance().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        // The broadcast reaches its receiver only when the main looper runs, so the looper is
        // idled before the preference is read.
        ShadowLooper.idleMainLooper();
        assertEquals(referrer, PreferenceHelper.getCampaignAttribution());

        // the next start's device sync sends it
        CTCApplication.triggerDeviceSync();
        // path returns a missing node instead of null, so the condition stays false rather than
        // throwing until the attribution arrives.
        waitFor("the attribution at the server", () -> referrer.equals(server.getDevice(deviceId).path("attribution").asText()));
    }
}
