package com.pelvefen.cashtocode.backend;

import android.content.Intent;

import com.pelvefen.cashtocode.BackendTestBase;
import com.pelvefen.cashtocode.database.DatabaseAdapter;
import com.pelvefen.cashtocode.standin.StandInServer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ContentSyncTest extends BackendTestBase {

    @Test
    public void initialSyncFillsTheCatalogueOverSeveralPages() throws Exception {
        Intent result = syncContent();

        assertEquals("CONTENTFUL_SYNC_FINISHED_SUCCESS", result.getAction());
        assertTrue(server.getRequestCount("/spaces/") > 1);
        assertEquals(4, DatabaseAdapter.getInstance().getBrandDao().countOf());
        assertEquals(6, DatabaseAdapter.getInstance().getProductDao().countOf());
        assertTrue(DatabaseAdapter.getSync().getLastSync() > 0);
    }
}
