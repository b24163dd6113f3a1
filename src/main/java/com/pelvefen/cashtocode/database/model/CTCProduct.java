/*
 * Models a product row stored through ORMLite and resolves its related data from other tables on
 * demand. Foreign fields (assets, price, sector) are read through autoRefresh and text fields
 * through getTranslation. Groups are found through the group–product join table, and brands
 * through the brand–group join table of those groups. getAsTransactionJson flattens product,
 * group, brand, merchant, sector, market and price into one JSON object. Brand title and merged
 * instruction are cached fields that their getters refuse to read until fetchBrandTitle() or
 * fetchInstructions() has filled them.
 */
package com.pelvefen.cashtocode.database.model;

import android.util.Log;

import com.pelvefen.cashtocode.database.DatabaseAdapter;
import com.pelvefen.cashtocode.util.NumberUtils;
import com.pelvefen.cashtocode.util.StringUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable
public class CTCProduct extends CTCBackend {

	private static final String LOG_TAG = CTCProduct.class.getSimpleName();

	@DatabaseField
	private String title;


	/**
	 * Foreign keys here join on the target's backendId column, not on its local primary key.
	 */
	@DatabaseField(foreign = true, foreignColumnName = "backendId")
	private CTCAsset header;
	@DatabaseField(foreign = true, foreignColumnName = "backendId")
	private CTCAsset icon;

	private static final String COLUMN_ICON_SMALL = "icon_small";

	/**
	 * The small icon's column is named explicitly, so queries must use COLUMN_ICON_SMALL rather
	 * than the field name.
	 */
	@DatabaseField(columnName = COLUMN_ICON_SMALL, foreign = true, foreignColumnName = "backendId")
	private CTCAsset iconSmall;

	@DatabaseField
	private String description1;
	@DatabaseField
	private String description2;
	/**
	 * Plain int with no unit conversion here; showUvp() compares it directly with the price's
	 * gross price, so both must be stored in the same unit.
	 */
	@DatabaseField
	private int uvp;
	@DatabaseField
	private String currency;

	@DatabaseField
	private int taxRate;

	@DatabaseField
	private String prefetch;
	@DatabaseField
	private String instructions;

	@DatabaseField(foreign = true, foreignColumnName = "backendId")
	private CTCPrice price;

	@DatabaseField(foreign = true, foreignColumnName = "backendId")
	private CTCSector sector;

	@DatabaseField
	private String hints;


	/**
	 * Cache for fetchBrandTitle(); null means not fetched yet.
	 */
	private String mBrandTitle = null;



	/**
	 * Title, both descriptions and instructions pass through getTranslation; currency, prefetch
	 * and hints are returned as stored.
	 */
	public String getTitle() {
		return getTranslation(title);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Every foreign getter goes through autoRefresh instead of returning the raw field.
	 */
	public CTCAsset getHeader() {
		return autoRefresh(header);
	}

	public void setHeader(CTCAsset header) {
		this.header = header;
	}

	public CTCAsset getIcon() {
		return autoRefresh(icon);
	}

	public void setIcon(CTCAsset icon) {
		this.icon = icon;
	}

	public CTCAsset getIconSmall() {

		return autoRefresh(iconSmall);
	}

	public void setIconSmall(CTCAsset iconSmall) {
		this.iconSmall = iconSmall;
	}

	public String getDescription1() {
		return getTranslation(description1);
	}

	public void setDescription1(String description1) {
		this.description1 = description1;
	}

	public String getDescription2() {
		return getTranslation(description2);
	}

	public void setDescription2(String description2) {
		this.description2 = description2;
	}

	public int getUvp() {
		return uvp;
	}

	public void setUvp(int uvp) {
		this.uvp = uvp;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public int getTaxRate() {
		return taxRate;
	}

	public void setTaxRate(int taxRate) {
		this.taxRate = taxRate;
	}

	public String getPrefetch() {
		return prefetch;
	}

	public void setPrefetch(String prefetch) {
		this.prefetch = prefetch;
	}

	public String getInstructions() {
		return getTranslation(instructions);
	}

	public void setInstructions(String instructions) {
		this.instructions = instructions;
	}

	public CTCPrice getPrice() {
		return autoRefresh(price);
	}

	public void setPrice(CTCPrice price) {
		this.price = price;
	}

	public CTCSector getSector() {
		return autoRefresh(sector);
	}

	public void setSector(CTCSector sector) {
		this.sector = sector;
	}

	public String getHints() {
		return hints;
	}

	public void setHints(String hints) {
		this.hints = hints;
	}

	/**
	 * Returns groups linked to this product, ordered by position ascending, keeping only groups
	 * that currently have at least one product. On SQLException the result is an empty list, so
	 * callers never receive null from this method.
	 */
	public List<CTCGroup> getGroupsForProduct() {
		List<CTCGroup> groups = null;

		try {
			QueryBuilder<CTCGroupProduct, Integer> groupProductQb = DatabaseAdapter.getInstance().getGroupProductDao().queryBuilder();
			Where<CTCGroupProduct, Integer> where = groupProductQb.where();
			where.eq("product_id", getBackendId());
			groupProductQb.orderBy("position", true);
			groups = new ArrayList<CTCGroup>();

			for (CTCGroupProduct groupProduct : groupProductQb.query()) {
				if (groupProduct.getGroup() != null) {
					// Products must be fetched into the group before getProducts() is checked
					// below.
					groupProduct.getGroup().fetchProductsForGroup(null);
					if (!groupProduct.getGroup().getProducts().isEmpty()) {
						groups.add(groupProduct.getGroup());
					}
				}
			}

		} catch (SQLException e) {
			Log.e(LOG_TAG, "Should not happen.", e);

			// Replaces any partly filled list so a failed query yields no groups rather than a
			// partial result.
			groups = new ArrayList<CTCGroup>();
		}

		return groups;
	}

	/**
	 * Returns {"product": {...}} with dotted keys; on JSONException it returns an empty object
	 * with no "product" key.
	 */
	public JSONObject getAsTransactionJson() {
		JSONObject all = new JSONObject();

		try {

			CTCSector rootSector = null;
			CTCBrand rootBrand = null;

			if (getSector() != null) {
				// Refreshing loads the sector's columns before its id and title are read below.
				DatabaseAdapter.getInstance().getSectorDao().refresh(getSector());

				rootSector = getSector();
			}

			// Only the first group counts, which is the lowest position among groups that have
			// products.
			List<CTCGroup> groups = getGroupsForProduct();
			CTCGroup rootGroup = null;

			if (groups != null && !groups.isEmpty()) {
				rootGroup = groups.get(0);
			}


			if (rootGroup != null) {
				rootGroup.fetchBrandsForGroup();

				List<CTCBrand> brands = rootGroup.getBrands();
				if (brands != null && !brands.isEmpty()) {
					rootBrand = brands.get(0);
					// The brand's merchant is refreshed here because its id and title are written
					// further down.
					DatabaseAdapter.getInstance().getMerchantDao().refresh(rootBrand.getMerchant());

					// The product's own sector wins; the first brand's sector is only a fallback.
					if (rootSector == null) {
						DatabaseAdapter.getInstance().getSectorDao().refresh(rootBrand.getSector());

						rootSector = rootBrand.getSector();
					}
				}
			}


			CTCMarket rootMarket = null;

			// The market is always the first one titled "DE", whatever the product.
			List<CTCMarket> markets = DatabaseAdapter.getInstance().getMarketDao().queryForEq("title", "DE");
			if (markets != null && !markets.isEmpty()) {
				rootMarket = markets.get(0);
			}



			// Build up the product.
			JSONObject productJson = new JSONObject();

			// The backend id is written twice, under "id" and "product.id".
			productJson.put("id", getBackendId());

			if (rootMarket != null) {
				productJson.put("market.id", rootMarket.getBackendId());
				productJson.put("market.title", rootMarket.getTitle());
			}

			if (rootSector != null) {
				productJson.put("sector.id", rootSector.getBackendId());
				productJson.put("sector.title", rootSector.getTitle());
			}

			if (rootBrand != null) {
				productJson.put("brand.id", rootBrand.getBackendId());
				productJson.put("brand.title", rootBrand.getTitle());
				productJson.put("brand.instructions", rootBrand.getInstructions());

				productJson.put("merchant.id", rootBrand.getMerchant().getBackendId());
				productJson.put("merchant.title", rootBrand.getMerchant().getTitle());
			}

			if (rootGroup != null) {
				productJson.put("group.id", rootGroup.getBackendId());
				productJson.put("group.title", rootGroup.getTitle());
				productJson.put("group.instructions", rootGroup.getInstructions());
			}


			productJson.put("product.id", getBackendId());
			productJson.put("product.title", getTitle());

			// With org.json, putting a null value removes the key, so a missing asset leaves its
			// key out rather than writing null.
			productJson.put("product.header_asset_id", getAssetIdOrNull(getHeader()));
			productJson.put("product.icon_asset_id", getAssetIdOrNull(getIcon()));
			productJson.put("product.iconSmall_asset_id", getAssetIdOrNull(getIconSmall()));

			productJson.put("product.description1", getDescription1());
			productJson.put("product.description2", getDescription2());

			// Int amounts go through NumberUtils.getAsDouble before being written as JSON numbers.
			productJson.put("product.uvp", NumberUtils.getAsDouble(getUvp()));
			productJson.put("product.currency", getCurrency());
			productJson.put("product.taxRate", NumberUtils.getAsDouble(getTaxRate()));
			productJson.put("product.instructions", getInstructions());

			// Price keys are written only when a price is linked.
			if (getPrice() != null) {
				productJson.put("price.id", getPrice().getBackendId());
				productJson.put("price.grossPrice", NumberUtils.getAsDouble(getPrice().getGrossPrice()));
				productJson.put("price.netPrice", NumberUtils.getAsDouble(getPrice().getNetPrice()));
				productJson.put("price.taxAmount", NumberUtils.getAsDouble(getPrice().getTaxAmount()));
				productJson.put("price.priceText", getPrice().getPriceText());
			}




			all.put("product", productJson);
		} catch (JSONException e) {
			Log.e(LOG_TAG, "should not happen!");
			all = new JSONObject();
		}




		return all;
	}

	/**
	 * Used for the three asset keys so a missing asset becomes null instead of throwing.
	 */
	private String getAssetIdOrNull(CTCAsset asset) {
		return (asset != null) ? asset.getBackendId() : null;
	}

	/**
	 * Throws until fetchBrandTitle() or setBrandTitle() with a non-null value has run.
	 */
	public String getBrandTitle() {
		if (mBrandTitle == null) {
			throw new IllegalStateException("You need to call fetchBrandTitle() first!");
		}

		return mBrandTitle;
	}

	/**
	 * Passing null clears the cache, so the next fetchBrandTitle() queries again.
	 */
	public void setBrandTitle(String brandTitle) {
		mBrandTitle = brandTitle;
	}

	/**
	 * Queries at most once per instance. The title is set to "" before the lookup, so a product
	 * without brands keeps "" and getBrandTitle() stops throwing. Only the first brand from
	 * getBrandsForProduct() counts.
	 */
	public void fetchBrandTitle() {
		if (mBrandTitle == null) {
			mBrandTitle = "";

			List<CTCBrand> brands = getBrandsForProduct();

			if (brands != null && !brands.isEmpty()) {
				mBrandTitle = brands.get(0).getTitle();
			}
		}
	}

	/**
	 * Unlike getGroupsForProduct, groups are not filtered by having products. The brand query has
	 * no ordering and no de-duplication, so a brand linked to two groups appears twice, and which
	 * brand is first depends on the order the database returns.
	 */
	private List<CTCBrand> getBrandsForProduct() {
		List<CTCBrand> brands = null;

		try {

			// First, get all groups which are connected to the product.
			List<CTCGroup> groups = null;

			QueryBuilder<CTCGroupProduct, Integer> groupProductQb = DatabaseAdapter.getInstance().getGroupProductDao().queryBuilder();
			Where<CTCGroupProduct, Integer> where = groupProductQb.where();
			where.eq("product_id", getBackendId());
			groupProductQb.orderBy("position", true);

			groups = new ArrayList<CTCGroup>();
			for (CTCGroupProduct groupProduct : groupProductQb.query()) {
				if (groupProduct.getGroup() != null) {
					groups.add(groupProduct.getGroup());
				}
			}

			// Then, get all brands,
			QueryBuilder<CTCBrandGroup, Integer> brandGroupQb = DatabaseAdapter.getInstance().getBrandGroupDao().queryBuilder();
			Where<CTCBrandGroup, Integer> whereBrand = brandGroupQb.where();
			// Matches brand–group rows whose group is any of the groups collected above.
			whereBrand.in("group_id", groups);

			// which are in one of the groups associated to the product.
			brands = new ArrayList<CTCBrand>();

			for (CTCBrandGroup brandGroup : brandGroupQb.query()) {
				if (brandGroup.getBrand() != null) {
					brands.add(brandGroup.getBrand());
				}
			}

		} catch (SQLException e) {
			Log.e(LOG_TAG, "Should not happen.", e);

			// A failure yields an empty list, so fetchBrandTitle() keeps "".
			brands = new ArrayList<CTCBrand>();
		}

		return brands;
	}


	/**
	 * Joins the parts with a newline when both are non-empty under StringUtils.isEmpty, e.g. ("A",
	 * "B") gives "A\nB". When description2 is empty, description1 is returned unchanged.
	 */
	public static String getCompleteDescription(String description1, String description2) {
		String description = description1;

		if (!StringUtils.isEmpty(description2)) {
			if (!StringUtils.isEmpty(description)) {
				description += "\n" + description2;
			} else {
				description = description2;
			}
		}

		return description;
	}

	public boolean isPriceValid() {
		// A price and a currency must be set.
		return (getPrice() != null && getCurrency() != null);
	}



	/**
	 * Cache for fetchInstructions(); stays null until that method runs.
	 */
	private String mMergedInstruction = null;

	public String getMergedInstruction() {
		if (mMergedInstruction == null) {
			throw new IllegalStateException("Call fetchInstructions() first!");
		}

		return mMergedInstruction;
	}

	/**
	 * Recomputes on every call. The product instruction is only the starting value: any group
	 * instruction or brand instruction found later replaces it.
	 */
	public void fetchInstructions() {
		// First, take the instruction on product-level.
		mMergedInstruction = "";

		if (!StringUtils.isEmpty(getInstructions())) {
			mMergedInstruction = getInstructions();
		}

		// Then check the groups for an instruction.
		List<CTCGroup> groupList = getGroupsForProduct();

		// The break below ends this loop only when a group has its own instruction. A brand
		// instruction ends just the inner loop, so a later group can still replace it. Example:
		// product "P", group 1 without instruction whose brand has "B1", group 2 with "G2" gives
		// "G2".
		for (CTCGroup group : groupList) {
			if (!StringUtils.isEmpty(group.getInstructions())) {
				mMergedInstruction = group.getInstructions();
				// Stop at the first group instruction found.
				break;
			} else {
				// If the group has no instruction, check all brands.
				group.fetchBrandsForGroup();

				List<CTCBrand> brands = group.getBrands();
				for (CTCBrand brand : brands) {
					if (!StringUtils.isEmpty(brand.getInstructions())) {
						mMergedInstruction = brand.getInstructions();
						// Stop at the first brand instruction of this group.
						break;
					}


				}
			}

		}
	}

	/**
	 * Example: uvp 1000 and gross price 1000 gives false, and uvp 0 gives false; only a positive
	 * uvp that differs from the gross price is shown.
	 */
	public boolean showUvp() {
		return (getUvp() > 0) && (getUvp() != getPrice().getGrossPrice());
	}
}
