/*
 * Runs the first content sync against the StandInServer and checks what it stores and fetches
 * afterwards. The sync must take more than one request to the spaces path, store the expected
 * counts of brands, products and assets, and set a last-sync time. The prefetch that follows must
 * write fifteen image files into ImageCache, one request each, and must leave the
 * ast-prd-klangkiste-15 image alone.
 */
package com.pelvefen.cashtocode.backend;

import android.content.Intent;

import com.pelvefen.cashtocode.BackendTestBase;
import com.pelvefen.cashtocode.database.DatabaseAdapter;
import com.pelvefen.cashtocode.database.model.CTCSector;
import com.pelvefen.cashtocode.database.model.CTCTeaser;
import com.pelvefen.cashtocode.util.ImageCache;

import org.junit.Test;

import java.io.File;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ContentSyncTest extends BackendTestBase {

    @Test
    public void initialSyncFillsTheCatalogueOverSeveralPagesThenPrefetches() throws Exception {
        Intent result = syncContent();

        assertEquals("CONTENTFUL_SYNC_FINISHED_SUCCESS", result.getAction());
        // More than one request to the spaces path shows the sync went on past its first page.
        assertTrue(server.getRequestCount("/spaces/") > 1);
        assertEquals(4, DatabaseAdapter.getInstance().getBrandDao().countOf());
        assertEquals(6, DatabaseAdapter.getInstance().getProductDao().countOf());
        assertEquals(18, DatabaseAdapter.getInstance().getAssetDao().countOf());
        // Any positive time passes; the stored value must have moved above zero.
        assertTrue(DatabaseAdapter.getSync().getLastSync() > 0);
        CTCTeaser teaser = DatabaseAdapter.getInstance().getTeaserDao().queryForEq("backendId", "tsr-games").get(0);
        // The tsr-games teaser must be linked to exactly one sector, sec-games.
        assertEquals("[sec-games]", teaser.getSectorsForTeaser(false).stream().map(CTCSector::getBackendId).collect(Collectors.toList()).toString());

        // Prefetch: sector icons, teasers, the sectors' offers and brand teasers, preload/compile
        // brands and products: 15 distinct images, each fetched once and stored in the cache.
        waitFor("prefetched images", () -> DatabaseAdapter.getInstance().getAssetDao().queryForAll().stream()
                .filter(asset -> new File(ImageCache.getInstance().getCachePath(), asset.getUrlHash()).length() > 0)
                .count() == 15);
        // Exactly 15 asset requests for 15 cached files means no image was fetched twice.
        assertEquals(15, server.getRequestCount("/assets/"));
        // This asset is not among those prefetched, so no request may reach its path.
        assertEquals(0, server.getRequestCount("/assets/CONTENTFUL_SPACE_ID/ast-prd-klangkiste-15/"));
    }
}
