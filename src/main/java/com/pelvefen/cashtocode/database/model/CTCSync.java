/*
 * Persists sync progress as an ORMLite row holding a millisecond timestamp and the URL to continue
 * from.
 */
package com.pelvefen.cashtocode.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * State of the Contentful sync; the table holds a single row (see DatabaseAdapter.getSync).
 * lastSync is the time of the last finished sync in ms, 0 meaning never. syncUrl is the next page
 * or next sync URL to continue from.
 */
@DatabaseTable()
public class CTCSync extends CTCBase {

    /**
     * This is a primitive long, so a newly created row starts at 0, which means the sync has never
     * run.
     */
    @DatabaseField
    private long lastSync;

    @DatabaseField
    private String syncUrl;

    public long getLastSync() {
        return lastSync;
    }

    public void setLastSync(long lastSync) {
        this.lastSync = lastSync;
    }

    public String getSyncUrl() {
        return syncUrl;
    }

    public void setSyncUrl(String syncUrl) {
        this.syncUrl = syncUrl;
    }
}
