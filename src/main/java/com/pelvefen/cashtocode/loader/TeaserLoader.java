/*
 * Builds the ordered teaser list for one sector. It looks up the sector by local id, reads the
 * sector-teaser link rows for the sector's backend id in ascending position, and keeps each linked
 * teaser that has an asset. An unknown sector gives an empty list, and a SQL failure returns
 * whatever was collected before it.
 */
package com.pelvefen.cashtocode.loader;

import android.content.Context;
import android.util.Log;

import com.pelvefen.cashtocode.database.DatabaseAdapter;
import com.pelvefen.cashtocode.database.model.CTCBase;
import com.pelvefen.cashtocode.database.model.CTCSector;
import com.pelvefen.cashtocode.database.model.CTCSectorTeaser;
import com.pelvefen.cashtocode.database.model.CTCTeaser;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TeaserLoader extends AbstractBaseLoader {

    private static final String LOG_TAG = TeaserLoader.class.getSimpleName();

    private final int mSectorId;

    public TeaserLoader(Context context, int sectorId) {
        super(context);
        mSectorId = sectorId;
    }

    @Override
    public List<? extends CTCBase> loadInBackground() {
        List<CTCTeaser> teasers = new ArrayList<>();
        CTCSector sector = DatabaseAdapter.getInstance().getSectorDao().queryForId(mSectorId);
        if (sector != null) {
            try {
                QueryBuilder<CTCSectorTeaser, Integer> queryTeasers = DatabaseAdapter.getInstance().getSectorTeaserDao().queryBuilder();
                // Link rows store the sector's backend id rather than its local id.
                queryTeasers.where().eq("sector_id", sector.getBackendId());
                queryTeasers.orderBy("position", true);
                List<CTCSectorTeaser> query = queryTeasers.query();
                for (CTCSectorTeaser sectorTeaser : query) {
                    // Teasers without an asset are skipped, so the remaining ones keep their
                    // position order with the gaps closed.
                    if (sectorTeaser.getTeaser() != null && sectorTeaser.getTeaser().getAsset() != null) {
                        teasers.add(sectorTeaser.getTeaser());
                    }
                }
            } catch (SQLException e) {
                Log.e(LOG_TAG, e.getMessage(), e);
            }
        }
        return teasers;
    }
}
