/*
 * Stores one ordered link between a sector and a product as an ORMLite table row, so a sector can
 * hold many products and a product can appear in many sectors. Both foreign columns refer to the
 * linked row's backendId rather than its local primary key. The getters pass each stored reference
 * through the base class's autoRefresh before returning it.
 */
package com.pelvefen.cashtocode.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class CTCSectorOffer extends CTCBase {

    public static final String COLUMN_SECTOR_ID = "sector_id";
    public static final String COLUMN_OFFER_ID = "offer_id";
    public static final String COLUMN_POSITION = "position";

    @DatabaseField(columnName = COLUMN_SECTOR_ID, foreign = true, foreignColumnName = "backendId")
    private CTCSector sector;

    @DatabaseField(columnName = COLUMN_OFFER_ID, foreign = true, foreignColumnName = "backendId")
    private CTCProduct product;

    /**
     * Orders the products within a sector; this row only stores it, and sorting by it is left to
     * the queries that read these rows.
     */
    @DatabaseField(columnName = COLUMN_POSITION)
    private int position;

    public CTCSectorOffer() {
    }

    public CTCSector getSector() {
        return autoRefresh(sector);
    }

    public void setSector(final CTCSector sector) {
        this.sector = sector;
    }

    public CTCProduct getProduct() {
        return autoRefresh(product);
    }

    public void setProduct(final CTCProduct product) {
        this.product = product;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(final int position) {
        this.position = position;
    }
}
