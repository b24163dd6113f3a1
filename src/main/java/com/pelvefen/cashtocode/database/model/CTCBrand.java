/*
 * Brand row with title, texts, sort position and foreign links to assets, a merchant and a sector,
 * each matched by backend id and loaded on first get. fetchGroupsForBrand walks the brand–group
 * link rows in ascending position, loads each group's products with this brand's title and keeps
 * only groups that have products. getGroups throws until that fetch has run, and the list it
 * returns changes only when the fetch is called again.
 */
package com.pelvefen.cashtocode.database.model;

import android.util.Log;

import com.pelvefen.cashtocode.database.DatabaseAdapter;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable()
public class CTCBrand extends CTCBackend {

    public CTCBrand() {
        super();
    }

    public static final String COLUMN_SECTOR_ID = "sector_id";
    public static final String COLUMN_SUBLINE = "subline";
    public static final String COLUMN_POSITION = "position";
    private static final String LOG_TAG = CTCBrand.class.getSimpleName();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @DatabaseField
    private String title;


    public CTCAsset getHeader() {
        return autoRefresh(header);
    }

    public void setHeader(CTCAsset header) {
        this.header = header;
    }

    /**
     * Foreign link matched on the asset's backendId; getHeader loads the rest of the asset once
     * through autoRefresh.
     */
    @DatabaseField(foreign = true, foreignColumnName = COLUMN_BACKEND_ID)
    private CTCAsset header;

    public CTCAsset getIcon() {
        return autoRefresh(icon);
    }

    public void setIcon(CTCAsset icon) {
        this.icon = icon;
    }

    @DatabaseField(foreign = true, foreignColumnName = COLUMN_BACKEND_ID)
    private CTCAsset icon;


    public String getPrefetch() {
        return prefetch;
    }

    public void setPrefetch(String prefetch) {
        this.prefetch = prefetch;
    }

    @DatabaseField
    private String prefetch;

    public String getInstructions() {
        // The stored value is used as a translation key, and the result is cached per instance by
        // getTranslation.
        return getTranslation(instructions);
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    @DatabaseField
    private String instructions;

    public CTCMerchant getMerchant() {
        return autoRefresh(merchant);
    }

    public void setMerchant(CTCMerchant merchant) {
        this.merchant = merchant;
    }

    @DatabaseField(foreign = true, foreignColumnName = COLUMN_BACKEND_ID)
    private CTCMerchant merchant;

    public CTCSector getSector() {
        return autoRefresh(sector);
    }

    public void setSector(CTCSector sector) {
        this.sector = sector;
    }

    @DatabaseField(columnName = COLUMN_SECTOR_ID, foreign = true,
            foreignColumnName = COLUMN_BACKEND_ID)
    private CTCSector sector;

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

    public String getSubline() {
        // Like instructions, the stored subline is a translation key, not display text.
        return getTranslation(subline);
    }

    public void setSubline(String subline) {
        this.subline = subline;
    }

    @DatabaseField(columnName = COLUMN_SUBLINE)
    private String subline;

    public List<CTCGroup> getGroups() {
        // Null means never fetched; an empty list means fetched with no non-empty groups, or a
        // failed query.
        if (mGroups == null) {
            throw new IllegalStateException("You need to call fetchGroupsForBrand() first!");
        }
        return mGroups;
    }

    private List<CTCGroup> mGroups;

    /**
     * Replaces mGroups on each call and skips links whose group is missing; links at positions 1,
     * 2, 3 where group 2 has no products yield groups 1 and 3.
     */
    public void fetchGroupsForBrand() {
        try {
            QueryBuilder<CTCBrandGroup, Integer> groupBrandQb = DatabaseAdapter.getInstance()
                    .getBrandGroupDao().queryBuilder();
            groupBrandQb.where().eq(CTCBrandGroup.COLUMN_BRAND_ID, getBackendId());
            groupBrandQb.orderBy(CTCBrandGroup.COLUMN_POSITION, true);
            // Assigned before the loop, and a query failure midway is caught so the partly filled
            // list is replaced by an empty one.
            mGroups = new ArrayList<>();
            for (CTCBrandGroup bg : groupBrandQb.query()) {
                if (bg.getGroup() != null) {
                    // Passing the title lets fetchProductsForGroup set it on each product
                    // directly; a null or empty title would make each product fetch its own.
                    bg.getGroup().fetchProductsForGroup(getTitle());
                    // Do not add empty groups.
                    if (!bg.getGroup().getProducts().isEmpty()) {
                        mGroups.add(bg.getGroup());
                    }
                }
            }
        } catch (SQLException e) {
            Log.e(LOG_TAG, "Should not happen.", e);
            mGroups = new ArrayList<>();
        }
    }
}
