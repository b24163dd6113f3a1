/*
 * Market row with a title; getSectorsForMarket lists its sectors through CTCMarketSector link rows
 * in ascending position order.
 */
package com.pelvefen.cashtocode.database.model;

import android.util.Log;

import com.pelvefen.cashtocode.database.DatabaseAdapter;
import com.pelvefen.cashtocode.util.StringUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable()
public class CTCMarket extends CTCBackend {

    public static final String COLUMN_TITLE = "title";
    private static final String LOG_TAG = CTCMarket.class.getSimpleName();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @DatabaseField(columnName = COLUMN_TITLE)
    private String title;

    /**
     * Runs a new query on every call rather than caching like the fetch methods of CTCBrand and
     * CTCGroup. A sector is skipped when the link has none or its title fails the
     * StringUtils.isEmpty check; for links at positions 1 and 2 where sector 2 has an empty title,
     * only sector 1 is returned. On SQLException it logs and returns an empty list, never null.
     */
    public List<CTCSector> getSectorsForMarket() {
        List<CTCSector> sectors;
        try {
            QueryBuilder<CTCMarketSector, Integer> marketSectorQb = DatabaseAdapter.getInstance()
                    .getMarketSectorDao().queryBuilder();
            marketSectorQb.where().eq(CTCMarketSector.COLUMN_MARKET_ID, getBackendId());
            marketSectorQb.orderBy(CTCMarketSector.COLUMN_POSITION, true);
            sectors = new ArrayList<>();
            for (CTCMarketSector ms : marketSectorQb.query()) {
                if (ms.getSector() != null && !StringUtils.isEmpty(ms.getSector().getTitle())) {
                    sectors.add(ms.getSector());
                }
            }
        } catch (SQLException e) {
            Log.e(LOG_TAG, "Should not happen.", e);
            sectors = new ArrayList<>();
        }
        return sectors;
    }
}
