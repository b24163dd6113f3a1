/*
 * Root of all model rows: holds the generated integer key, loads foreign objects once on first
 * access, and caches translations per key on each instance.
 */
package com.pelvefen.cashtocode.database.model;

import com.pelvefen.cashtocode.database.DatabaseAdapter;
import com.j256.ormlite.field.DatabaseField;

import java.util.HashMap;
import java.util.Map;

public class CTCBase {

    public static final String COLUMN_ID = "id";

    @DatabaseField(id = false, columnName = COLUMN_ID, generatedId = true, index = true)
    private int id;

    protected boolean mAutoRefreshed = false;

    protected Map<String, String> mTranslations = new HashMap<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Null-tolerant entry used by the getters of foreign fields: a missing link gives null,
     * anything else is refreshed once.
     */
    protected <T extends CTCBase> T autoRefresh(T thiz) {
        if (thiz != null) {
            return thiz._autoRefresh();
        }
        return null;
    }

    /**
     * The first call refreshes this object through the DAO of its runtime class and sets the flag,
     * so later getter calls reuse the loaded values without another query.
     */
    @SuppressWarnings("unchecked")
    <T extends CTCBase> T _autoRefresh() {
        if (!mAutoRefreshed) {
            DatabaseAdapter.getInstance().getHelper().getRuntimeExceptionDao((Class<CTCBase>) this.getClass()).refresh(this);
            mAutoRefreshed = true;
        }
        return (T) this;
    }

    /**
     * Each key is translated once per instance; a null result is stored too, so containsKey keeps
     * it from being asked again.
     */
    public String getTranslation(String key) {
        if (!mTranslations.containsKey(key)) {
            mTranslations.put(key, DatabaseAdapter.translate(key));
        }
        return mTranslations.get(key);
    }
}
