/*
 * Builds the ordered list of brands teased in one sector. It looks up the sector by local id, then
 * queries the sector-brand teaser rows for that sector's backend id in ascending position. It
 * keeps each linked brand that has at least one group once its groups are fetched. An unknown
 * sector gives an empty list, and a SQL failure returns whatever was collected before it, never
 * null.
 */
package com.pelvefen.cashtocode.loader;

import android.content.Context;
import android.util.Log;

import com.pelvefen.cashtocode.database.DatabaseAdapter;
import com.pelvefen.cashtocode.database.model.CTCBase;
import com.pelvefen.cashtocode.database.model.CTCBrand;
import com.pelvefen.cashtocode.database.model.CTCSector;
import com.pelvefen.cashtocode.database.model.CTCSectorBrandTeaser;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class BrandTeaserLoader extends AbstractBaseLoader {

    private static final String LOG_TAG = BrandTeaserLoader.class.getSimpleName();

    private final int mSectorId;

    public BrandTeaserLoader(Context context, int sectorId) {
        super(context);
        mSectorId = sectorId;
    }

    @Override
    public List<? extends CTCBase> loadInBackground() {
        List<CTCBrand> brandList = new ArrayList<>();
        CTCSector sector = DatabaseAdapter.getInstance().getSectorDao().queryForId(mSectorId);
        if (sector != null) {
            try {
                QueryBuilder<CTCSectorBrandTeaser, Integer> queryBrandTeasers = DatabaseAdapter.getInstance().getSectorBrandTeaserDao().queryBuilder();
                // Teaser rows reference the sector by its backend id, not by the local id passed
                // to the constructor.
                queryBrandTeasers.where().eq("sector_id", sector.getBackendId());
                queryBrandTeasers.orderBy("position", true);
                List<CTCSectorBrandTeaser> brandTeasers = queryBrandTeasers.query();
                for (CTCSectorBrandTeaser brandTeaser : brandTeasers) {
                    if (brandTeaser.getBrand() != null) {
                        brandTeaser.getBrand().fetchGroupsForBrand();
                        // Brands without groups are dropped, so the result holds fewer entries
                        // than teaser rows but keeps their position order.
                        if (!brandTeaser.getBrand().getGroups().isEmpty()) {
                            brandList.add(brandTeaser.getBrand());
                        }
                    }
                }
            } catch (SQLException e) {
                Log.e(LOG_TAG, e.getMessage(), e);
            }
        }
        return brandList;
    }
}
