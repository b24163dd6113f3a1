/*
 * Models a sector row and lists what belongs to it through two join tables: brand teasers and
 * product offers, each ordered by position ascending. Both queries filter by this sector's
 * backendId. Both log a SQLException and return an empty list instead of failing.
 */
package com.pelvefen.cashtocode.database.model;

import android.util.Log;

import com.pelvefen.cashtocode.database.DatabaseAdapter;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable
public class CTCSector extends CTCBackend {

	private static final String LOG_TAG = CTCSector.class.getSimpleName();

	/**
	 * Public column names let other code build queries against these columns.
	 */
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_POSITION = "position";

	@DatabaseField(columnName = COLUMN_TITLE)
	private String title;

	@DatabaseField(foreign = true, foreignColumnName = "backendId")
	private CTCAsset icon;


	public String getTitle() {
		return getTranslation(title);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public CTCAsset getIcon() {
		return autoRefresh(icon);
	}

	public void setIcon(CTCAsset icon) {
		this.icon = icon;
	}

	/**
	 * Rows whose brand is null are skipped, so the list can be shorter than the number of join
	 * rows.
	 */
	public List<CTCBrand> getBrandTeasersForSector() {
		List<CTCBrand> brandTeasers;

		try {
			QueryBuilder<CTCSectorBrandTeaser, Integer> sectorBrandTeaserQb = DatabaseAdapter.getInstance().getSectorBrandTeaserDao().queryBuilder();
			Where<CTCSectorBrandTeaser, Integer> where = sectorBrandTeaserQb.where();
			where.eq(CTCSectorBrandTeaser.COLUMN_SECTOR_ID, getBackendId());
			sectorBrandTeaserQb.orderBy(CTCSectorBrandTeaser.COLUMN_POSITION, true);
			brandTeasers = new ArrayList<CTCBrand>();

			for (CTCSectorBrandTeaser brandTeaser : sectorBrandTeaserQb.query()) {
				if (brandTeaser.getBrand() != null) {
					brandTeasers.add(brandTeaser.getBrand());
				}
			}

		} catch (SQLException e) {
			Log.e(LOG_TAG, e.getMessage(), e);
			// Replaces any partial list so a failed query shows no teasers.
			brandTeasers = new ArrayList<CTCBrand>();
		}

		return brandTeasers;
	}


	public List<CTCProduct> getOffersForSector() {
		List<CTCProduct> offers;

		try {
			QueryBuilder<CTCSectorOffer, Integer> sectorOfferQb = DatabaseAdapter.getInstance().getSectorOfferDao().queryBuilder();
			Where<CTCSectorOffer, Integer> where = sectorOfferQb.where();
			where.eq("sector_id", getBackendId());

			sectorOfferQb.orderBy("position", true);

			offers = new ArrayList<CTCProduct>();

			// Only offers with a valid price are listed.
			for (CTCSectorOffer offer : sectorOfferQb.query()) {
				// Only offers whose product has both a price and a currency are listed.
				if (offer.getProduct() != null && offer.getProduct().isPriceValid()) {
					// Filling the brand title here lets callers use getBrandTitle() on returned
					// products without it throwing.
					offer.getProduct().fetchBrandTitle();
					offers.add(offer.getProduct());
				}
			}

		} catch (SQLException e) {
			Log.e(LOG_TAG, e.getMessage(), e);
			offers = new ArrayList<CTCProduct>();
		}

		return offers;
	}
}
