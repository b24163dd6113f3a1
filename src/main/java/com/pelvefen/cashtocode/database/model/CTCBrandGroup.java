/*
 * Link row tying a brand to a group by their backend ids, with a position that fetchGroupsForBrand
 * and fetchBrandsForGroup sort on in ascending order; one table serves both directions of the
 * many-to-many relation.
 */
package com.pelvefen.cashtocode.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class CTCBrandGroup extends CTCBase {

    public static final String COLUMN_BRAND_ID = "brand_id";
    public static final String COLUMN_GROUP_ID = "group_id";
    public static final String COLUMN_POSITION = "position";

    /**
     * Returns null when no brand is linked; CTCGroup.fetchBrandsForGroup skips such rows.
     */
    public CTCBrand getBrand() {
        return autoRefresh(brand);
    }

    public void setBrand(CTCBrand brand) {
        this.brand = brand;
    }

    @DatabaseField(columnName = COLUMN_BRAND_ID, foreign = true,
            foreignColumnName = CTCBackend.COLUMN_BACKEND_ID)
    private CTCBrand brand;

    public CTCGroup getGroup() {
        return autoRefresh(group);
    }

    public void setGroup(CTCGroup group) {
        this.group = group;
    }

    @DatabaseField(columnName = COLUMN_GROUP_ID, foreign = true,
            foreignColumnName = CTCBackend.COLUMN_BACKEND_ID)
    private CTCGroup group;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @DatabaseField(columnName = COLUMN_POSITION)
    private int position;

}
