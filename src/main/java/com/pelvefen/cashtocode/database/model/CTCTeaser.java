/*
 * Holds a promotional teaser whose target column names the backendId of a brand or a product. Its
 * type is held in targetType, and getTargetIntent fills that lazily from getTargetTypeById and
 * saves it back through the teaser DAO. getTargetIntent then builds an Intent for the brand or
 * product screen from the matching local row. getSectorsForTeaser goes through the CTCSectorTeaser
 * join table to list the sectors showing this teaser.
 */
package com.pelvefen.cashtocode.database.model;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelvefen.cashtocode.activity.BrandActivity;
import com.pelvefen.cashtocode.activity.ProductActivity;
import com.pelvefen.cashtocode.database.DatabaseAdapter;
import com.pelvefen.cashtocode.util.StringUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable
public class CTCTeaser extends CTCBackend {

    public static final String TARGET_TYPE_PRODUCT = "product";
    public static final String TARGET_TYPE_BRAND = "brand";

    private static final String LOG_TAG = CTCTeaser.class.getSimpleName();

    @DatabaseField
    private String text;

    @DatabaseField
    private String target;

    @DatabaseField
    private String targetType;

    @DatabaseField(foreign = true, foreignColumnName = "backendId")
    private CTCAsset asset;

    public CTCTeaser() {
    }

    public CTCAsset getAsset() {
        return autoRefresh(asset);
    }

    public void setAsset(final CTCAsset asset) {
        this.asset = asset;
    }

    public String getText() {
        // The stored text goes through the base class's getTranslation; a literal two-character
        // backslash-n becomes a real line break, so "Hi\\nthere" renders as two lines.
        final String translatedText = getTranslation(text);
        // An empty translation is returned as null, never as an empty string.
        return StringUtils.isEmpty(translatedText) ? null : translatedText.replace("\\n", "\n");
    }

    public void setText(final String text) {
        this.text = text;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(final String target) {
        this.target = target;
    }

    public String getTargetType() {
        return targetType;
    }

    public void setTargetType(final String targetType) {
        this.targetType = targetType;
    }

    public List<CTCSector> getSectorsForTeaser(final boolean isBrand) {
        List<CTCSector> sectors;
        try {
            // Subquery: the sector_id of every join row whose teaser_id equals this teaser's
            // backendId.
            final QueryBuilder<CTCSectorTeaser, Integer> sectorTeaserQb = DatabaseAdapter.getInstance().getSectorTeaserDao().queryBuilder();
            sectorTeaserQb.selectColumns(CTCSectorTeaser.COLUMN_SECTOR_ID).where().eq(CTCSectorTeaser.COLUMN_TEASER_ID, getBackendId());
            final QueryBuilder<CTCSector, Integer> sectorQb = DatabaseAdapter.getInstance().getSectorDao().queryBuilder();
            // Matches sectors by backendId, since the join table stores backend ids rather than
            // local primary keys.
            sectorQb.where().in("backendId", sectorTeaserQb);
            sectors = sectorQb.query();
        } catch (final SQLException e) {
            Log.e(LOG_TAG, "Should not happen.", e);
            // On a query failure the caller still gets a list, so the result is never null.
            sectors = new ArrayList<>();
        }

        return sectors;
    }

    public Intent getTargetIntent(final Context context) {
        // If targetType is not set, look into database to determine it.
        if (StringUtils.isEmpty(getTargetType())) {
            setTargetType(getTargetTypeById(getTarget()));
            DatabaseAdapter.getInstance().getTeaserDao().update(this);
        }

        Intent intent = null;

        // The intent extras carry the local id from getId, not the backendId held in target; only
        // the first matching row is used.
        if (TARGET_TYPE_BRAND.equals(getTargetType())) {
            final List<CTCBrand> brands = DatabaseAdapter.getInstance().getBrandDao().queryForEq("backendId", getTarget());
            if (brands != null && !brands.isEmpty()) {
                intent = new Intent(context, BrandActivity.class);
                intent.putExtra("EXTRA_BRAND_ID", brands.get(0).getId());
                intent.putExtra("EXTRA_BRAND_NAME", brands.get(0).getTitle());
            }
        } else if (TARGET_TYPE_PRODUCT.equals(getTargetType())) {
            final List<CTCProduct> products = DatabaseAdapter.getInstance().getProductDao().queryForEq("backendId", getTarget());
            if (products != null && !products.isEmpty()) {
                intent = new Intent(context, ProductActivity.class);
                intent.putExtra("EXTRA_PRODUCT_ID", products.get(0).getId());
                intent.putExtra("EXTRA_PRODUCT_NAME", products.get(0).getTitle());
            }
        }

        // Null when the type is still unresolved or when no brand or product row has this
        // backendId.
        return intent;
    }

    public String getTargetTypeById(final String targetId) {
        // Empty string for an empty id or an id found in neither table.
        String type = "";
        if (StringUtils.isEmpty(targetId)) {
            return type;
        }

        // Brands are checked first, so an id present in both the brand and product tables resolves
        // to brand.
        final List<CTCBrand> brands = DatabaseAdapter.getInstance().getBrandDao().queryForEq("backendId", targetId);
        if (brands != null && !brands.isEmpty()) {
            type = TARGET_TYPE_BRAND;
        } else {
            final List<CTCProduct> products = DatabaseAdapter.getInstance().getProductDao().queryForEq("backendId", targetId);
            if (products != null && !products.isEmpty()) {
                type = TARGET_TYPE_PRODUCT;
            }
        }

        return type;
    }
}
