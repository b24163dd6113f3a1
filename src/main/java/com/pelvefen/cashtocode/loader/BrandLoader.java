/*
 * Loads one brand by its local database id and, when the row exists, fills in its groups before
 * returning it; an unknown id yields null.
 */
package com.pelvefen.cashtocode.loader;

import android.content.Context;

import com.pelvefen.cashtocode.database.DatabaseAdapter;
import com.pelvefen.cashtocode.database.model.CTCBrand;

public class BrandLoader extends AbstractBackendLoader<CTCBrand> {

    private static final String LOG_TAG = BrandLoader.class.getSimpleName();

    private final int mBrandId;

    public BrandLoader(Context context, int brandId) {
        super(context);
        mBrandId = brandId;
    }

    @Override
    public CTCBrand loadInBackground() {
        CTCBrand brand = DatabaseAdapter.getInstance().getBrandDao().queryForId(mBrandId);
        // Groups are fetched only for an existing row, so a missing brand is returned as null.
        if (brand != null) {
            brand.fetchGroupsForBrand();
        }
        return brand;
    }
}
