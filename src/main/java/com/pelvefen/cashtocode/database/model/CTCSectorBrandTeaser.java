/*
 * Join-table row that links one sector to one brand teaser, with a position that CTCSector uses to
 * order teasers ascending.
 */
package com.pelvefen.cashtocode.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class CTCSectorBrandTeaser extends CTCBase {

	public static final String COLUMN_SECTOR_ID = "sector_id";
	public static final String COLUMN_BRANDTEASER_ID = "brandteaser_id";
	public static final String COLUMN_POSITION = "position";

	/**
	 * Both links join on the target's backendId, matching CTCSector.getBrandTeasersForSector(),
	 * which filters on COLUMN_SECTOR_ID.
	 */
	@DatabaseField(columnName = COLUMN_SECTOR_ID, foreign = true, foreignColumnName = "backendId")
	private CTCSector sector;
	@DatabaseField(columnName = COLUMN_BRANDTEASER_ID, foreign = true, foreignColumnName = "backendId")
	private CTCBrand brand;
	@DatabaseField(columnName = COLUMN_POSITION)
	private int position;

	public CTCSector getSector() {
		return autoRefresh(sector);
	}

	public void setSector(CTCSector sector) {
		this.sector = sector;
	}

	/**
	 * Read through autoRefresh; CTCSector skips rows where this returns null.
	 */
	public CTCBrand getBrand() {
		return autoRefresh(brand);
	}

	public void setBrand(CTCBrand brand) {
		this.brand = brand;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
