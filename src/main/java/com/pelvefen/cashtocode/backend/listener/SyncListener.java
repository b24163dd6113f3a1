/*
 * Applies one page of a sync response to the local database and decides whether another page must
 * be fetched. The callable parses each item into the database, stores the next URL on the sync row
 * and tracks counts. It runs in one database transaction on a background task, with caching off.
 * triggerOrIgnoreFurtherRequest then either chains the next SyncCommand or ends the sync with a
 * success broadcast; a failed transaction broadcasts an error instead.
 */
package com.pelvefen.cashtocode.backend.listener;

import android.content.Intent;
import android.util.Log;

import com.android.volley.Response;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pelvefen.cashtocode.CTCApplication;
import com.pelvefen.cashtocode.backend.SyncCommand;
import com.pelvefen.cashtocode.backend.SyncResult;
import com.pelvefen.cashtocode.contentful.Entry;
import com.pelvefen.cashtocode.database.DatabaseAdapter;
import com.pelvefen.cashtocode.database.ModelParser;
import com.pelvefen.cashtocode.database.model.CTCSync;
import com.pelvefen.cashtocode.util.TrackingHelper;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncListener implements Response.Listener<JSONObject> {

    private static final String LOG_TAG = SyncListener.class.getSimpleName();

    @Override
    public void onResponse(final JSONObject response) {

        Log.e("SyncResponse", response.toString());

        final Callable<SyncResult> transactionCall = new Callable<SyncResult>() {

            @Override
            public SyncResult call() throws Exception {

                SyncResult syncResult = new SyncResult();
                // ModelParser.parse fills these counters at its UPSERTED_* and DELETED_* indexes.
                int[] parseStats = new int[4];

                if (response.has("items")) {
                    ObjectMapper mapper = new ObjectMapper();
                    JSONArray jsonArrayEntries = response.getJSONArray("items");

                    // An empty items array marks the page finished, but the URL checks below can
                    // still override that.
                    if (jsonArrayEntries.length() == 0)
                        syncResult.updated = true;
                    else {
                        syncResult.updated = false;
                        // Each item is mapped to an Entry with Jackson and handed to
                        // ModelParser.parse along with the shared counters.
                        for (int i = 0; i < jsonArrayEntries.length(); i++) {
                            Entry item = mapper.readValue(jsonArrayEntries.get(i).toString(), Entry.class);
                            ModelParser.parse(item, parseStats);
                        }
                    }
                }

                // nextSyncUrl marks the result finished and keeps that URL for the next sync.
                if (response.has("nextSyncUrl")) {
                    syncResult.nextUrl = response.getString("nextSyncUrl");
                    syncResult.updated = true;
                }
                // Checked after nextSyncUrl, so if both keys appear the page URL wins and another
                // request follows. Example: three items plus nextPageUrl give updated false and
                // nextUrl set to that page URL.
                if (response.has("nextPageUrl")) {
                    syncResult.nextUrl = response.getString("nextPageUrl");
                    syncResult.updated = false;
                }

                CTCSync sync = DatabaseAdapter.getSync();

                // An unfinished page only stores the URL so the chain can resume; lastSync and the
                // prefetch step wait for the final page.
                if (!syncResult.updated)
                    sync.setSyncUrl(syncResult.nextUrl);
                else {
                    sync.setLastSync(System.currentTimeMillis());
                    sync.setSyncUrl(syncResult.nextUrl);
                    // if the update is finished, handle prefetch stuff
                    ModelParser.handlePrefetch();
                }

                // The four counters are sent as strings in the synced event. The counts cover this
                // page only, because parseStats is created anew for each response.
                HashMap<String, String> syncResults = new HashMap<>(4);
                syncResults.put("upsertedEntries", ""+parseStats[ModelParser.UPSERTED_ENTRIES]);
                syncResults.put("upsertedAssets", ""+parseStats[ModelParser.UPSERTED_ASSETS]);
                syncResults.put("deletedEntries", ""+parseStats[ModelParser.DELETED_ENTRIES]);
                syncResults.put("deletedAssets", ""+parseStats[ModelParser.DELETED_ASSETS]);
                TrackingHelper.track("event.synced", syncResults);
                // The sync row is written in the same transaction as the parsed items, so a
                // rollback discards both.
                DatabaseAdapter.getInstance().getSyncDao().update(sync);

                return syncResult;
            }
        };

        CTCApplication.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    // Caching is off while the transaction writes the parsed items and is switched
                    // back on once it commits or fails.
                    DatabaseAdapter.getInstance().disableCache();
                    SyncResult syncResult = TransactionManager.callInTransaction(DatabaseAdapter.getInstance().getConnectionSource(), transactionCall);
                    DatabaseAdapter.getInstance().enableCache();
                    // Called only after a commit, so a rolled-back page neither chains a request
                    // nor broadcasts success.
                    triggerOrIgnoreFurtherRequest(syncResult);
                }
                catch (SQLException e) {
                    Log.e(LOG_TAG, "Error in DB transaction", e);
                    // Caching is re-enabled on the failure path as well, and the timed sync event
                    // is closed before the error broadcast.
                    DatabaseAdapter.getInstance().enableCache();
                    TrackingHelper.trackTimed("event.sync");
                    CTCApplication.sendLocalBroadcast(new Intent("CONTENTFUL_SYNC_FINISHED_ERROR"));
                }
            }
        });


    }

    /**
     * Each unfinished page starts a SyncCommand for the next URL. Only a finished sync closes the
     * timer and broadcasts success; a failed page closes it and broadcasts the error.
     */
    private void triggerOrIgnoreFurtherRequest(SyncResult syncResult) {
        if (!syncResult.updated)
            new SyncCommand(syncResult.nextUrl).execute();
        else {
            TrackingHelper.trackTimed("event.sync");
            CTCApplication.sendLocalBroadcast(new Intent("CONTENTFUL_SYNC_FINISHED_SUCCESS"));
        }
    }
}
