/*
 * Lists every brand of one sector that has at least one group, in the order the query returns
 * them. The sector is resolved by local id and brands are matched on its backend id; an unknown
 * sector returns an empty list early.
 */
package com.pelvefen.cashtocode.loader;

import android.content.Context;
import android.util.Log;

import com.pelvefen.cashtocode.database.DatabaseAdapter;
import com.pelvefen.cashtocode.database.model.CTCBase;
import com.pelvefen.cashtocode.database.model.CTCBrand;
import com.pelvefen.cashtocode.database.model.CTCSector;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class BrandsLoader extends AbstractBaseLoader {

    private static final String LOG_TAG = BrandsLoader.class.getSimpleName();

    private final int mSectorId;

    public BrandsLoader(Context context, int sectorId) {
        super(context);
        mSectorId = sectorId;
    }

    @Override
    public List<? extends CTCBase> loadInBackground() {
        List<CTCBrand> brandList = new ArrayList<>();
        RuntimeExceptionDao<CTCBrand, Integer> brandDao = DatabaseAdapter.getInstance().getBrandDao();
        RuntimeExceptionDao<CTCSector, Integer> sectorDao = DatabaseAdapter.getInstance().getSectorDao();
        CTCSector sector = sectorDao.queryForId(mSectorId);
        if (sector == null) {
            return brandList;
        }

        QueryBuilder<CTCBrand, Integer> queryBuilder = brandDao.queryBuilder();
        try {
            // The brand table's sector_id column is compared with the sector's backend id.
            queryBuilder.where().eq("sector_id", sector.getBackendId());
            List<CTCBrand> brands = queryBuilder.query();
            for (CTCBrand brand : brands) {
                brand.fetchGroupsForBrand();
                if (!brand.getGroups().isEmpty()) {
                    brandList.add(brand);
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            // Any exception, including one thrown while fetching groups, discards the brands
            // collected so far, so the caller gets either the full filtered list or an empty one.
            brandList = new ArrayList<>();
        }
        return brandList;
    }
}
