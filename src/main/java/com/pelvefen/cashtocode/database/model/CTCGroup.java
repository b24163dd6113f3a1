/*
 * Group row with translated title and instructions and a position, linked to brands through
 * CTCBrandGroup and to products through CTCGroupProduct. Each fetch method queries its link table
 * by this group's backendId in ascending position and stores the result in a field, which the
 * matching getter returns and which makes that getter throw IllegalStateException while unset.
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
public class CTCGroup extends CTCBackend {

    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_BRAND_ID = "brand_id";
    public static final String COLUMN_POSITION = "position";
    private static final String LOG_TAG = CTCGroup.class.getSimpleName();

    public String getTitle() {
        // The title column holds a translation key; the displayed text comes from getTranslation.
        return getTranslation(title);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @DatabaseField(columnName = COLUMN_TITLE)
    private String title;

    public String getInstructions() {
        return getTranslation(instructions);
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    @DatabaseField()
    private String instructions;

    public String getHints() {
        return hints;
    }

    public void setHints(String hints) {
        this.hints = hints;
    }

    @DatabaseField()
    private String hints;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @DatabaseField(columnName = COLUMN_POSITION)
    private int position;

    public List<CTCProduct> getProducts() {
        if (mProducts == null) {
            throw new IllegalStateException("You need to call fetchProductsForGroup() first!");
        }
        return mProducts;
    }

    public List<CTCBrand> getBrands() {
        if (mBrands == null) {
            throw new IllegalStateException("You need to call fetchBrandsForGroup() first!");
        }
        return mBrands;
    }

    /**
     * Both stay null until their fetch runs; after a caught SQLException they are empty lists.
     */
    private List<CTCProduct> mProducts;
    private List<CTCBrand> mBrands;

    /**
     * Keeps only linked products that exist and whose isPriceValid is true, in link position
     * order. A non-empty brand title is set on each product as given; with a null or empty one
     * each product calls fetchBrandTitle itself.
     */
    public void fetchProductsForGroup(String brandTitle) {
        try {
            QueryBuilder<CTCGroupProduct, Integer> groupProductQb = DatabaseAdapter.getInstance()
                    .getGroupProductDao().queryBuilder();
            groupProductQb.where().eq(CTCGroupProduct.COLUMN_GROUP_ID, getBackendId());
            groupProductQb.orderBy(CTCGroupProduct.COLUMN_POSITION, true);
            mProducts = new ArrayList<>();
            for (CTCGroupProduct groupProduct : groupProductQb.query()) {
                // getProduct refreshes the product on its first call only, so the repeated calls
                // here and below cost one load.
                if (groupProduct.getProduct() != null && groupProduct.getProduct().isPriceValid()) {
                    if (StringUtils.isEmpty(brandTitle)) {
                        groupProduct.getProduct().fetchBrandTitle();
                    } else {
                        groupProduct.getProduct().setBrandTitle(brandTitle);
                    }
                    mProducts.add(groupProduct.getProduct());
                }
            }
        } catch (SQLException e) {
            Log.e(LOG_TAG, "Should not happen.", e);
            mProducts = new ArrayList<>();
        }
    }

    /**
     * Collects every linked brand that exists, ordered by link position, without the product check
     * that CTCBrand.fetchGroupsForBrand applies to groups.
     */
    public void fetchBrandsForGroup() {
        try {
            QueryBuilder<CTCBrandGroup, Integer> groupBrandQb = DatabaseAdapter.getInstance()
                    .getBrandGroupDao().queryBuilder();
            groupBrandQb.where().eq(CTCBrandGroup.COLUMN_GROUP_ID, getBackendId());
            groupBrandQb.orderBy(CTCBrandGroup.COLUMN_POSITION, true);
            mBrands = new ArrayList<>();
            for (CTCBrandGroup bg : groupBrandQb.query()) {
                if (bg.getBrand() != null) {
                    mBrands.add(bg.getBrand());
                }
            }
        } catch (SQLException e) {
            Log.e(LOG_TAG, "Should not happen.", e);
            mBrands = new ArrayList<>();
        }
    }
}
