/*
 * Checks two ways a content sync ends in an error broadcast. The first stores a last-sync time and
 * a sync URL whose token the StandInServer rejects; the second hands SyncListener a page whose
 * item has no readable sys object.
 */
package com.pelvefen.cashtocode.backend;

import android.content.Intent;

import com.pelvefen.cashtocode.BackendTestBase;
import com.pelvefen.cashtocode.backend.listener.SyncListener;
import com.pelvefen.cashtocode.database.DatabaseAdapter;
import com.pelvefen.cashtocode.database.model.CTCSync;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SyncFailureTest extends BackendTestBase {

    @Test
    public void rejectedSyncTokenBroadcastsErrorWithStatus() throws Exception {
        // A delta sync from a stored sync URL whose token the content service no longer accepts.
        CTCSync sync = DatabaseAdapter.getSync();
        // Any non-zero last-sync time marks a sync as already done; 1 is enough.
        sync.setLastSync(1);
        sync.setSyncUrl("https://cdn.contentful.com/spaces/CONTENTFUL_SPACE_ID/sync?sync_token=expired");
        DatabaseAdapter.getInstance().getSyncDao().update(sync);

        // The status the server returns for the token must come through in the error broadcast.
        Intent result = syncContent();

        assertEquals("CONTENTFUL_SYNC_FINISHED_ERROR", result.getAction());
        assertEquals(400, result.getIntExtra("EXTRA_CONTENTFUL_SYNC_FINISHED_ERROR_CODE", 0));
        // No products: the rejected sync stored nothing.
        assertEquals(0, DatabaseAdapter.getInstance().getProductDao().countOf());
    }

    @Test
    public void unreadableSyncPageBroadcastsError() throws Exception {
        // sys is a plain string where an object is expected, so reading the item fails.
        JSONObject page = new JSONObject("{\"items\": [{\"sys\": \"none\"}]}");

        // onResponse is called directly, with no request made, and the broadcast it sends still
        // ends the wait.
        Intent result = awaitBroadcast(() -> new SyncListener().onResponse(page),
                "CONTENTFUL_SYNC_FINISHED_SUCCESS", "CONTENTFUL_SYNC_FINISHED_ERROR");

        assertEquals("CONTENTFUL_SYNC_FINISHED_ERROR", result.getAction());
    }
}
