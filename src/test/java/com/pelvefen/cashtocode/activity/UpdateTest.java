package com.pelvefen.cashtocode.activity;

import android.content.Intent;

import com.pelvefen.cashtocode.BackendTestBase;
import com.pelvefen.cashtocode.CTCApplication;
import com.pelvefen.cashtocode.R;
import com.pelvefen.cashtocode.standin.StandInServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Checks that a content minimum version above the app's own makes ShopActivity hand over to
 * UpdateActivity, whose button opens the store page of this package. The test serves a modified
 * copy of the bundled content from a second StandInServer, syncs from it and stops it; the shop is
 * then built from the stored content alone.
 */
public class UpdateTest extends BackendTestBase {

    @Test
    public void shopGivesWayToTheUpdateScreenWhenTheContentRequiresANewerVersion() throws Exception {
        // the served content, with a minimum version above the app's 10204
        String data;
        // Reads the same data.json resource the StandInServer serves by default.
        try (InputStream in = StandInServer.class.getResourceAsStream("/standin/data.json")) {
            data = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Path dataFile = Files.createTempDirectory("standin").resolve("data.json");
        // Every quoted "10200" in the data becomes "10300", so the required minimum rises above
        // the app's 10204.
        Files.write(dataFile, data.replace("\"10200\"", "\"10300\"").getBytes(StandardCharsets.UTF_8));
        StandInServer newer = StandInServer.start(0, dataFile);
        // The base class's server keeps running but is not used; the property now points at the
        // second server.
        System.setProperty(CTCApplication.PROPERTY_BACKEND, newer.getBaseUrl());
        try {
            syncContent();
        } finally {
            newer.stop();
        }

        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        // Building the shop is enough: it must already be finishing once setup returns.
        assertTrue(shop.isFinishing());
        Intent next = shadowOf(shop).getNextStartedActivity();
        assertEquals(UpdateActivity.class.getName(), next.getComponent().getClassName());

        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, next).setup().get();
        update.findViewById(R.id.update_button).performClick();
        // The started intent's data must be the market URI built from the package name.
        assertEquals("market://details?id=" + update.getPackageName(),
                shadowOf(update).getNextStartedActivity().getDataString());
    }
}
