package com.pelvefen.cashtocode.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Link row placing a sector in a market by backend ids. Position sets the sector order read by
 * getSectorsForMarket.
 */
@DatabaseTable
public class CTCMarketSector extends CTCBase {

    public static final String COLUMN_SECTOR_ID = "sector_id";
    public static final String COLUMN_MARKET_ID = "market_id";
    public static final String COLUMN_POSITION = "position";

    /**
     * Loads the sector on the first call and returns null when none is linked. getSectorsForMarket
     * skips such links.
     */
    public CTCSector getSector() {
        return autoRefresh(sector);
    }

    public void setSector(CTCSector sector) {
        this.sector = sector;
    }

    @DatabaseField(columnName = COLUMN_SECTOR_ID, foreign = true,
            foreignColumnName = CTCBackend.COLUMN_BACKEND_ID)
    private CTCSector sector;

    public CTCMarket getMarket() {
        return autoRefresh(market);
    }

    public void setMarket(CTCMarket market) {
        this.market = market;
    }

    @DatabaseField(columnName = COLUMN_MARKET_ID, foreign = true,
            foreignColumnName = CTCMarket.COLUMN_BACKEND_ID)
    private CTCMarket market;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @DatabaseField(columnName = COLUMN_POSITION)
    private int position;
}
