/*
 * Link row placing a product in a group by backend ids; its position sets the product order that
 * fetchProductsForGroup reads. Both getters load the linked row on first call and return null when
 * no link is set.
 */
package com.pelvefen.cashtocode.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class CTCGroupProduct extends CTCBase {

    public static final String COLUMN_PRODUCT_ID = "product_id";
    public static final String COLUMN_GROUP_ID = "group_id";
    public static final String COLUMN_POSITION = "position";

    public CTCGroup getGroup() {
        return autoRefresh(group);
    }

    public void setGroup(CTCGroup group) {
        this.group = group;
    }

    @DatabaseField(columnName = COLUMN_GROUP_ID, foreign = true,
            foreignColumnName = CTCGroup.COLUMN_BACKEND_ID)
    private CTCGroup group;

    /**
     * fetchProductsForGroup skips links for which this returns null.
     */
    public CTCProduct getProduct() {
        return autoRefresh(product);
    }

    public void setProduct(CTCProduct product) {
        this.product = product;
    }

    /**
     * Stored in product_id and matched against the product's backendId rather than its generated
     * id.
     */
    @DatabaseField(columnName = COLUMN_PRODUCT_ID, foreign = true,
            foreignColumnName = CTCBackend.COLUMN_BACKEND_ID)
    private CTCProduct product;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @DatabaseField(columnName = COLUMN_POSITION)
    private int position;
}
