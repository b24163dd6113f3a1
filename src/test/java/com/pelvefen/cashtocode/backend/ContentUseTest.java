/*
 * Exercises the parts of the app that use synced content: the point-of-sale lookup by position,
 * ImageCache loading and showing asset images, and UpdateChecker comparing the stored minimum
 * version with the app's. Every test but the first syncs content first, so the asset and config
 * rows exist in the database. Results arrive asynchronously, so each test waits on a callback
 * value, a view state or a broadcast through the base class helpers.
 */
package com.pelvefen.cashtocode.backend;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;
import com.pelvefen.cashtocode.BackendTestBase;
import com.pelvefen.cashtocode.CTCApplication;
import com.pelvefen.cashtocode.contentful.POS;
import com.pelvefen.cashtocode.database.DatabaseAdapter;
import com.pelvefen.cashtocode.database.model.CTCAsset;
import com.pelvefen.cashtocode.database.model.CTCConfig;
import com.pelvefen.cashtocode.util.ImageCache;
import com.pelvefen.cashtocode.util.POSHelper;
import com.pelvefen.cashtocode.util.UpdateChecker;

import org.json.JSONObject;
import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** What the screens do with the content: point-of-sale lookup, images, the update check. */
public class ContentUseTest extends BackendTestBase {

    @Test
    public void posLookupDeliversTheNearestEntries() throws Exception {
        // Holds the result of either callback; an error is recorded as an empty list so the wait
        // still ends and the assertions on the ids then fail.
        AtomicReference<List<POS>> received = new AtomicReference<>();
        // Asks for the 3 nearest entries to the given position.
        POSHelper.getOrRequestPOS(new POSResultCallback() {
            @Override
            public void onPOSReceived(List<POS> posList) {
                received.set(posList);
            }

            @Override
            public void onPOSError(int code, JSONObject result) {
                received.set(new ArrayList<>());
            }
        }, new LatLng(52.52, 13.405), 3);
        waitFor("points of sale", () -> received.get() != null);

        List<String> ids = new ArrayList<>();
        for (POS pos : received.get()) {
            ids.add(pos.getId());
        }
        // The list is compared as a string, so the entries must come back in exactly this order.
        assertEquals("[pos-ll-alexanderplatz, pos-bz-mitte, pos-bz-kreuzberg]", ids.toString());
        POS nearest = received.get().get(0);
        assertEquals("Lekkerland", nearest.getPartner());
        // The first entry's latitude is compared with a tolerance of 1e-6.
        assertEquals(52.5219, nearest.getLocation().getLat(), 1e-6);
        assertFalse(nearest.getOpeningHours().isEmpty());
        assertNotNull(nearest.getIconUrl());
    }

    @Test
    public void assetImageIsDownloadedOnceCachedAndShown() throws Exception {
        syncContent();
        // not prefetched: a lazy product that no sector offers
        CTCAsset asset = DatabaseAdapter.getInstance().getAssetDao().queryForEq("backendId", "ast-prd-klangkiste-15").get(0);
        // The request path carries the asset's backend id, so the count below counts only requests
        // for this image.
        String path = "/assets/CONTENTFUL_SPACE_ID/ast-prd-klangkiste-15/";

        ImageView first = new ImageView(CTCApplication.getInstance());
        // The image is not cached yet, so this call starts a download and the bitmap is set once
        // it arrives.
        ImageCache.setOrRequestImage(first, asset);
        waitFor("image shown", () -> first.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) first.getDrawable()).getBitmap() != null);
        assertEquals(1, server.getRequestCount(path));

        ImageView second = new ImageView(CTCApplication.getInstance());
        // The second call finds the file in the cache and sets the bitmap at once, so no wait is
        // needed and the request count must stay at one.
        ImageCache.setOrRequestImage(second, asset);
        assertNotNull(((BitmapDrawable) second.getDrawable()).getBitmap());
        assertEquals(1, server.getRequestCount(path));
    }

    @Test
    public void aCorruptDownloadShownBlurredFailsToLoad() throws Exception {
        syncContent();
        CTCAsset asset = DatabaseAdapter.getInstance().getAssetDao().queryForEq("backendId", "ast-klangkiste-header").get(0);
        // Overwrites this asset's cached file with five bytes of markup, so the cache holds a file
        // that is not an image.
        FileUtils.writeByteArrayToFile(new File(ImageCache.getInstance().getCachePath(), asset.getUrlHash()), new byte[] {'<', 'h', 't', 'm', 'l'});
        // decodes as a device does: no bitmap from bytes that are no image
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        ImageView view = new ImageView(CTCApplication.getInstance());
        // The test passes once ACTION_IMAGE_LOADED_FAILED is broadcast and fails on timeout
        // otherwise.
        awaitBroadcast(() -> ImageCache.setOrRequestImage(view, asset, true), "ACTION_IMAGE_LOADED_FAILED");
    }

    @Test
    public void updateIsRequiredOnlyAboveTheAppVersion() throws Exception {
        syncContent();
        // the data file asks for 10200, the app is 10204
        assertFalse(UpdateChecker.isNewVersionRequired());

        // The stored minVersionAndroid row is edited directly to probe the boundary: 10204 equals
        // the app version and must not require an update, while 10300 is above it and must.
        CTCConfig config = DatabaseAdapter.getInstance().getConfigDao().queryForEq("key", "minVersionAndroid").get(0);
        config.setValue("10204");
        DatabaseAdapter.getInstance().getConfigDao().update(config);
        assertFalse(UpdateChecker.isNewVersionRequired());
        config.setValue("10300");
        DatabaseAdapter.getInstance().getConfigDao().update(config);
        assertTrue(UpdateChecker.isNewVersionRequired());
    }
}
