/*
 * Stores one ordered link between a sector and a teaser as an ORMLite table row, letting a sector
 * hold many teasers and a teaser appear in many sectors. Both foreign columns match on the linked
 * row's backendId instead of its local id. CTCTeaser.getSectorsForTeaser queries this table by
 * teaser_id to find the sectors.
 */
package com.pelvefen.cashtocode.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class CTCSectorTeaser extends CTCBase {

    public static final String COLUMN_SECTOR_ID = "sector_id";
    public static final String COLUMN_TEASER_ID = "teaser_id";
    public static final String COLUMN_POSITION = "position";

    @DatabaseField(columnName = COLUMN_SECTOR_ID, foreign = true, foreignColumnName = "backendId")
    private CTCSector sector;

    @DatabaseField(columnName = COLUMN_TEASER_ID, foreign = true, foreignColumnName = "backendId")
    private CTCTeaser teaser;

    /**
     * Orders the teasers within one sector.
     */
    @DatabaseField(columnName = COLUMN_POSITION)
    private int position;

    public CTCSectorTeaser() {
    }

    public CTCSector getSector() {
        return autoRefresh(sector);
    }

    public void setSector(final CTCSector sector) {
        this.sector = sector;
    }

    public CTCTeaser getTeaser() {
        return autoRefresh(teaser);
    }

    public void setTeaser(final CTCTeaser teaser) {
        this.teaser = teaser;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(final int position) {
        this.position = position;
    }
}
