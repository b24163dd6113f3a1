/*
 * Adds a backend-assigned string id, indexed in its own column, to the base row; the foreign
 * fields of the other model classes match on this column instead of on the generated integer id.
 */
package com.pelvefen.cashtocode.database.model;

import com.j256.ormlite.field.DatabaseField;

public class CTCBackend extends CTCBase {
    public static final String COLUMN_BACKEND_ID = "backendId";

    @DatabaseField(columnName = COLUMN_BACKEND_ID, index = true)
    private String backendId;

    public String getBackendId() {
        return backendId;
    }

    public void setBackendId(String backendId) {
        this.backendId = backendId;
    }

    public static final String PREFETCH_PRELOAD = "preload";
    public static final String PREFETCH_COMPILE = "compile";
    public static final String PREFETCH_ONDEMAND = "ondemand";
}
