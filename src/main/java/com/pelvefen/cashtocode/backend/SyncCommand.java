/*
 * Queues content sync requests: a constructor fills the request list, and execute adds every entry
 * to the backend queue in list order. The no-argument constructor reads the stored sync record. It
 * builds the initial sync request when the last sync is 0 or no sync URL is saved. Otherwise it
 * continues from the saved URL.
 */
package com.pelvefen.cashtocode.backend;

import com.pelvefen.cashtocode.CTCApplication;
import com.pelvefen.cashtocode.database.DatabaseAdapter;
import com.pelvefen.cashtocode.database.model.CTCSync;
import com.pelvefen.cashtocode.util.TrackingHelper;

import java.util.ArrayList;

/**
 * Command for sync with the Contentful service
 */
public class SyncCommand implements ExecutableCommand {

    private final String LOG_TAG = SyncCommand.class.getSimpleName();

    private ArrayList<BackendRequest> requests = new ArrayList<>();

    /**
     * Constructor
     */
    public SyncCommand() {
        CTCSync sync = DatabaseAdapter.getSync();
        boolean initial = sync.getLastSync() == 0;
        String syncUrl = sync.getSyncUrl();

        // The timed "event.sync" event starts at construction, tagged with the saved URL or ""
        // when none exists.
        TrackingHelper.trackTimed("event.sync", "syncToken", (syncUrl != null) ? syncUrl : "");
        if (initial || (syncUrl == null) || syncUrl.isEmpty()) {
            requests.add(BackendRequestFactory.getBasicSyncRequest());
        } else {
            requests.add(BackendRequestFactory.getBasicSyncRequest(syncUrl));
        }
    }

    public SyncCommand(String url) {
        // The factory appends "&access_token=…", so url must already contain a query string.
        requests.add(BackendRequestFactory.getBasicSyncRequest(url));
    }

    /**
     * Implementation of the abstract method
     */
    @Override
    public void execute() {
        for (BackendRequest request : requests) {
            CTCApplication.getBackendQueue().add(request);
        }
    }
}
