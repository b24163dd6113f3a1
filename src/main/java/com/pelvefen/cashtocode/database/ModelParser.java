/*
 * Applies incoming backend sync records to the local ORMLite database through the DAOs of the
 * DatabaseAdapter singleton, and counts each outcome in a stats array supplied by the caller.
 * parse routes each record by its sys type. Upserts find or create a row keyed by backendId, then
 * copy its fields into that row. Linked rows that do not exist yet are inserted as stubs holding
 * only their backendId, so a reference can be stored before its target arrives. Ordered
 * many-to-many links are deleted and rebuilt on every upsert. Localized text goes to CTCLanguage
 * rows, and handlePrefetch then asks ImageCache for the images of the stored rows.
 */
package com.pelvefen.cashtocode.database;

import android.util.Log;

import com.pelvefen.cashtocode.contentful.Entry;
import com.pelvefen.cashtocode.contentful.File;
import com.pelvefen.cashtocode.contentful.Link;
import com.pelvefen.cashtocode.contentful.Wrapper;
import com.pelvefen.cashtocode.database.model.CTCAsset;
import com.pelvefen.cashtocode.database.model.CTCBackend;
import com.pelvefen.cashtocode.database.model.CTCBase;
import com.pelvefen.cashtocode.database.model.CTCBrand;
import com.pelvefen.cashtocode.database.model.CTCBrandGroup;
import com.pelvefen.cashtocode.database.model.CTCConfig;
import com.pelvefen.cashtocode.database.model.CTCGroup;
import com.pelvefen.cashtocode.database.model.CTCGroupProduct;
import com.pelvefen.cashtocode.database.model.CTCLanguage;
import com.pelvefen.cashtocode.database.model.CTCMarket;
import com.pelvefen.cashtocode.database.model.CTCMarketSector;
import com.pelvefen.cashtocode.database.model.CTCMerchant;
import com.pelvefen.cashtocode.database.model.CTCPrice;
import com.pelvefen.cashtocode.database.model.CTCProduct;
import com.pelvefen.cashtocode.database.model.CTCProductCopy;
import com.pelvefen.cashtocode.database.model.CTCSector;
import com.pelvefen.cashtocode.database.model.CTCSectorBrandTeaser;
import com.pelvefen.cashtocode.database.model.CTCSectorOffer;
import com.pelvefen.cashtocode.database.model.CTCSectorTeaser;
import com.pelvefen.cashtocode.database.model.CTCTeaser;
import com.pelvefen.cashtocode.database.model.CTCTransaction;
import com.pelvefen.cashtocode.util.ImageCache;
import com.pelvefen.cashtocode.util.TrackingHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds no state of its own; every method is static and works only through the DatabaseAdapter and
 * ImageCache singletons.
 */
public class ModelParser {
	private static final String LOG_TAG = ModelParser.class.getSimpleName();

	/**
	 * Indexes into the parseStats array passed to parse, so that array needs at least four slots.
	 */
	public static final int UPSERTED_ENTRIES = 0;
	public static final int DELETED_ENTRIES = 1;
	public static final int UPSERTED_ASSETS = 2;
	public static final int DELETED_ASSETS = 3;

	/**
	 * Dispatches on sys type. An asset or deleted asset is always counted once its handler
	 * returns, while an entry or deleted entry is counted only when its handler reports success.
	 * An unknown type is tracked and logged rather than thrown, so a sync run goes on past it.
	 */
	public static void parse(Entry curEntry, int[] parseStats) throws Exception {
		if ("Asset".equals(curEntry.getSys().getType())) {
			parseAsset(curEntry);
			parseStats[UPSERTED_ASSETS]++;
			Log.i(LOG_TAG, "Parsed: " + curEntry.getSys().getType());
		} else if ("Entry".equals(curEntry.getSys().getType())) {
			if(parseEntry(curEntry)) {
				parseStats[UPSERTED_ENTRIES]++;
			}
		} else if ("DeletedEntry".equals(curEntry.getSys().getType())) {
			if (deleteEntry(curEntry)) {
				parseStats[DELETED_ENTRIES]++;
			}
		} else if ("DeletedAsset".equals(curEntry.getSys().getType())) {
			deleteAsset(curEntry);
			parseStats[DELETED_ASSETS]++;
		} else {
			TrackingHelper.track("error.internal", "information", "Entry " + curEntry.getSys().getType() + " unknown!");
			Log.e(LOG_TAG, "Entry " + curEntry.getSys().getType() + " unknown! Fix the parsing!");
		}
	}

	/**
	 * A deletion record carries only the id and not the content type, so each table is tried in
	 * turn. Short-circuit && stops at the first helper that found and removed a row. For example,
	 * an id found among brands is never looked up in the config table. The method returns false,
	 * and tracks the miss, only when none of the nine lookups matched.
	 */
	private static boolean deleteEntry(Entry curEntry) {
		boolean entryDeleted = true;
		Log.i(LOG_TAG, "Try to delete Entry " + curEntry.getSys().getId());
		if (!deleteBrand(curEntry) && !delete(curEntry, DatabaseAdapter.getInstance().getConfigDao()) && !deleteGroup(curEntry) && !deleteMarket(curEntry) && !delete(curEntry, DatabaseAdapter.getInstance().getMerchantDao()) && !delete(curEntry, DatabaseAdapter.getInstance().getPriceDao()) && !deleteProduct(curEntry) && !deleteSector(curEntry) && !deleteTeaser(curEntry)) {
			entryDeleted = false;
			TrackingHelper.track("error.internal", "information", "Entry " + curEntry.getSys().getId() + " not deleted.");
			Log.e(LOG_TAG, "Entry " + curEntry.getSys().getId() + " not deleted. Not found in any requested database.");
		}
		return entryDeleted;
	}

	/**
	 * Removes the market's sector join rows before the market itself, so no join row is left
	 * pointing at a deleted market.
	 */
	private static boolean deleteMarket(Entry curEntry) {
		boolean contentDeleted = false;
		String id = curEntry.getSys().getId();
		RuntimeExceptionDao<CTCMarket, Integer> dao = DatabaseAdapter.getInstance().getMarketDao();
		DeleteBuilder<CTCMarketSector, Integer> marketSectorDeleteBuilder = DatabaseAdapter.getInstance().getMarketSectorDao().deleteBuilder();
		List<CTCMarket> dbList = dao.queryForEq("backendId", id);
		if (dbList != null && !dbList.isEmpty()) {
			CTCMarket foundMarket = dbList.get(0);

			try {
				// The join rows are matched on market_id against the market's backendId, the same
				// value createOrUpdateMarketSector filters on when it rebuilds them.
				marketSectorDeleteBuilder.where().eq("market_id", foundMarket.getBackendId());
				marketSectorDeleteBuilder.delete();
			} catch (SQLException e) {
				// A failed join cleanup is only logged; the market row is still deleted and the
				// method still reports success.
				Log.e(LOG_TAG, "Shouldn't happen", e);
			}

			dao.delete(foundMarket);
			contentDeleted = true;
		}
		return contentDeleted;
	}

	/**
	 * Used for tables that own no join rows. Only the first row with a matching backendId is
	 * deleted, and the result tells deleteEntry whether to stop searching.
	 */
	private static <T extends CTCBackend> boolean delete(Entry curEntry, RuntimeExceptionDao<T, Integer> dao) {
		boolean contentDeleted = false;
		String id = curEntry.getSys().getId();
		List<T> dbList = dao.queryForEq("backendId", id);
		if (dbList != null && !dbList.isEmpty()) {
			dao.delete(dbList.get(0));
			contentDeleted = true;
		}
		return contentDeleted;
	}

	/**
	 * Deletes every row with this backendId, and each row's cached image before the row itself.
	 * Nothing is returned, so parse counts the deletion even when no row matched.
	 */
	private static void deleteAsset(Entry curEntry) {
		String id = curEntry.getSys().getId();
		RuntimeExceptionDao<CTCAsset, Integer> dao = DatabaseAdapter.getInstance().getAssetDao();
		List<CTCAsset> dbList = dao.queryForEq("backendId", id);
		for (CTCAsset asset : dbList) {
			ImageCache.getInstance().delete(asset);
			dao.delete(asset);
		}
	}

	/**
	 * Same pattern as deleteMarket: brand_id join rows in the brand-group table go first, then the
	 * brand row.
	 */
	private static boolean deleteBrand(Entry curEntry) {
		boolean contentDeleted = false;
		String id = curEntry.getSys().getId();
		RuntimeExceptionDao<CTCBrand, Integer> dao = DatabaseAdapter.getInstance().getBrandDao();
		DeleteBuilder<CTCBrandGroup, Integer> brandGroupDeleteBuilder = DatabaseAdapter.getInstance().getBrandGroupDao().deleteBuilder();
		List<CTCBrand> dbList = dao.queryForEq("backendId", id);
		if (dbList != null && !dbList.isEmpty()) {
			CTCBrand foundBrand = dbList.get(0);

			try {
				brandGroupDeleteBuilder.where().eq("brand_id", foundBrand.getBackendId());
				brandGroupDeleteBuilder.delete();
			} catch (SQLException e) {
				Log.e(LOG_TAG, "Shouldn't happen", e);
			}

			dao.delete(foundBrand);
			contentDeleted = true;
		}
		return contentDeleted;
	}

	/**
	 * Clears the group's product join rows by group_id before deleting the group.
	 */
	private static boolean deleteGroup(Entry curEntry) {
		boolean contentDeleted = false;
		String id = curEntry.getSys().getId();
		RuntimeExceptionDao<CTCGroup, Integer> dao = DatabaseAdapter.getInstance().getGroupDao();
		DeleteBuilder<CTCGroupProduct, Integer> groupProductDeleteBuilder = DatabaseAdapter.getInstance().getGroupProductDao().deleteBuilder();
		List<CTCGroup> dbList = dao.queryForEq("backendId", id);
		if (dbList != null && !dbList.isEmpty()) {
			CTCGroup foundGroup = dbList.get(0);

			try {
				groupProductDeleteBuilder.where().eq("group_id", foundGroup.getBackendId());
				groupProductDeleteBuilder.delete();
			} catch (SQLException e) {
				Log.e(LOG_TAG, "Shouldn't happen", e);
			}

			dao.delete(foundGroup);
			contentDeleted = true;
		}
		return contentDeleted;
	}

	/**
	 * Marks in-progress transactions for this product as aborted before the product row goes, so
	 * the matching transaction rows end up ABORTED rather than left IN_PROGRESS.
	 */
	private static boolean deleteProduct(Entry curEntry) {
		boolean contentDeleted = false;
		String id = curEntry.getSys().getId();
		RuntimeExceptionDao<CTCProduct, Integer> dao = DatabaseAdapter.getInstance().getProductDao();
		List<CTCProduct> dbList = dao.queryForEq("backendId", id);
		if (dbList != null && !dbList.isEmpty()) {
			CTCProduct foundProduct = dbList.get(0);
			abortTransactions(foundProduct);
			dao.delete(foundProduct);
			contentDeleted = true;
		}
		return contentDeleted;
	}

	/**
	 * A sector owns three join tables: teasers, brand teasers and offers. Each is cleared in its
	 * own try block, so a failure in one still lets the others and the sector row be deleted.
	 */
	private static boolean deleteSector(Entry curEntry) {
		boolean contentDeleted = false;
		String id = curEntry.getSys().getId();
		RuntimeExceptionDao<CTCSector, Integer> dao = DatabaseAdapter.getInstance().getSectorDao();
		DeleteBuilder<CTCSectorTeaser, Integer> sectorTeaserDeleteBuilder = DatabaseAdapter.getInstance().getSectorTeaserDao().deleteBuilder();
		DeleteBuilder<CTCSectorOffer, Integer> sectorOfferDeleteBuilder = DatabaseAdapter.getInstance().getSectorOfferDao().deleteBuilder();
		DeleteBuilder<CTCSectorBrandTeaser, Integer> sectorBrandTeaserDeleteBuilder = DatabaseAdapter.getInstance().getSectorBrandTeaserDao().deleteBuilder();
		List<CTCSector> dbList = dao.queryForEq("backendId", id);
		if (dbList != null && !dbList.isEmpty()) {
			CTCSector foundSector = dbList.get(0);

			try {
				sectorTeaserDeleteBuilder.where().eq("sector_id", foundSector.getBackendId());
				sectorTeaserDeleteBuilder.delete();
			} catch (SQLException e) {
				Log.e(LOG_TAG, "Shouldn't happen", e);
			}
			try {
				sectorBrandTeaserDeleteBuilder.where().eq("sector_id", foundSector.getBackendId());
				sectorBrandTeaserDeleteBuilder.delete();
			} catch (SQLException e) {
				Log.e(LOG_TAG, "Shouldn't happen", e);
			}
			try {
				sectorOfferDeleteBuilder.where().eq("sector_id", foundSector.getBackendId());
				sectorOfferDeleteBuilder.delete();
			} catch (SQLException e) {
				Log.e(LOG_TAG, "Shouldn't happen", e);
			}
			dao.delete(foundSector);
			contentDeleted = true;
		}
		return contentDeleted;
	}

	/**
	 * Deletes only the teaser row; sector-teaser join rows that reference it are left to
	 * deleteSector or to the next rebuild from parseSector.
	 */
	private static boolean deleteTeaser(Entry curEntry) {
		boolean contentDeleted = false;
		String id = curEntry.getSys().getId();
		RuntimeExceptionDao<CTCTeaser, Integer> dao = DatabaseAdapter.getInstance().getTeaserDao();
		List<CTCTeaser> dbList = dao.queryForEq("backendId", id);
		if (dbList != null && !dbList.isEmpty()) {
			dao.delete(dbList.get(0));
			contentDeleted = true;
		}
		return contentDeleted;
	}

	@SuppressWarnings("unchecked")
	private static boolean parseEntry(Entry curEntry) {
		String id = curEntry.getSys().getContentType().getSys().getId();
		if ("sector".equals(id)) {
			parseSector(curEntry);
		} else if ("group".equals(id)) {
			parseGroup(curEntry);
		} else if ("brand".equals(id)) {
			parseBrand(curEntry);
		} else if ("product".equals(id)) {
			parseProduct(curEntry);
		} else if ("price".equals(id)) {
			parsePrice(curEntry);
		} else if ("merchant".equals(id)) {
			parseMerchant(curEntry);
		} else if ("market".equals(id)) {
			parseMarket(curEntry);
		} else if ("teaser".equals(id)) {
			parseTeaser(curEntry);
		} else if ("config".equals(id)) {
			parseConfig(curEntry);
		} else {
			TrackingHelper.track("error.internal", "information", "Entry id " + id + " unknown! Fix the parsing!");
			Log.e(LOG_TAG, "Entry id " + id + " unknown! Fix the parsing!");
			return false;
		}
		Log.i(LOG_TAG, "Parsed: " + id);
		return true;
	}

	/**
	 * getFirstOrCreateNew has already inserted the row when it was missing, so update always has a
	 * row to write. URL and content type come from the first File in the file wrapper, and both
	 * stay null when the wrapper is missing or empty.
	 */
	private static void parseAsset(Entry curEntry) {
		RuntimeExceptionDao<CTCAsset, Integer> dao = DatabaseAdapter.getInstance().getAssetDao();
		CTCAsset dbAsset = getFirstOrCreateNew(CTCAsset.class, dao, curEntry.getSys().getId());
		dbAsset.setDescription(getRawValueAsString(curEntry.getFields().getDescription()));
		dbAsset.setTitle(getRawValueAsString(curEntry.getFields().getTitle()));
		dbAsset.setUrl(getRawUrlValue(curEntry.getFields().getFile()));
		dbAsset.setContentType(getRawContentTypeValue(curEntry.getFields().getFile()));
		dao.update(dbAsset);
	}

	private static void parseConfig(Entry curEntry) {
		RuntimeExceptionDao<CTCConfig, Integer> dao = DatabaseAdapter.getInstance().getConfigDao();
		// Key and value each take the first value of their wrapper, so only one localized value of
		// each is stored.
		CTCConfig dbConfig = getFirstOrCreateNew(CTCConfig.class, dao, curEntry.getSys().getId());
		dbConfig.setKey(getRawValueAsString(curEntry.getFields().getKey()));
		dbConfig.setValue(getRawValueAsString(curEntry.getFields().getValue()));
		dao.update(dbConfig);
	}

	@SuppressWarnings("unchecked")
	private static void parseTeaser(Entry curEntry) {
		RuntimeExceptionDao<CTCTeaser, Integer> dao = DatabaseAdapter.getInstance().getTeaserDao();
		CTCTeaser dbTeaser = getFirstOrCreateNew(CTCTeaser.class, dao, curEntry.getSys().getId());
		// The target is the id of the linked entry, or an empty string when there is no link; the
		// teaser then derives its target type from that id.
		dbTeaser.setTarget(getTargetString(curEntry.getFields().getTarget()));
		dbTeaser.setTargetType(dbTeaser.getTargetTypeById(dbTeaser.getTarget()));
		// The text field stores only the translation key, and the localized strings go to
		// CTCLanguage rows; see createTranslation.
		dbTeaser.setText(createTranslation(dbTeaser, "text", curEntry.getFields().getText()));
		// A missing image link leaves the asset reference null, and an image that has not been
		// synced yet is inserted as a stub row.
		dbTeaser.setAsset(createLink(curEntry.getFields().getImage(), DatabaseAdapter.getInstance().getAssetDao(), CTCAsset.class));
		dao.update(dbTeaser);
	}

	private static void parseMarket(Entry curEntry) {
		RuntimeExceptionDao<CTCMarket, Integer> dao = DatabaseAdapter.getInstance().getMarketDao();
		CTCMarket dbMarket = getFirstOrCreateNew(CTCMarket.class, dao, curEntry.getSys().getId());
		dbMarket.setTitle(getRawValueAsString(curEntry.getFields().getTitle()));
		// Join rows are rebuilt from the sector links before the market row is updated; they point
		// at dbMarket, which already exists because getFirstOrCreateNew inserted it.
		createOrUpdateMarketSector(curEntry.getFields().getSectors(), dbMarket);
		dao.update(dbMarket);
	}

	private static void parseMerchant(Entry curEntry) {
		RuntimeExceptionDao<CTCMerchant, Integer> dao = DatabaseAdapter.getInstance().getMerchantDao();
		CTCMerchant dbMerchant = getFirstOrCreateNew(CTCMerchant.class, dao, curEntry.getSys().getId());
		dbMerchant.setTitle(getRawValueAsString(curEntry.getFields().getTitle()));
		dao.update(dbMerchant);
	}

	/**
	 * Amounts are stored as whole cents. For example, a gross price of 4.99 is stored as 499, and
	 * a missing amount becomes 0.
	 */
	private static void parsePrice(Entry curEntry) {
		RuntimeExceptionDao<CTCPrice, Integer> dao = DatabaseAdapter.getInstance().getPriceDao();
		CTCPrice dbPrice = getFirstOrCreateNew(CTCPrice.class, dao, curEntry.getSys().getId());
		dbPrice.setGrossPrice(getMoneyInCent(curEntry.getFields().getGrossPrice()));
		dbPrice.setNetPrice(getMoneyInCent(curEntry.getFields().getNetPrice()));
		dbPrice.setTaxAmount(getMoneyInCent(curEntry.getFields().getTaxAmount()));
		dbPrice.setPriceText(createTranslation(dbPrice, "priceText", curEntry.getFields().getPriceText()));
		dao.update(dbPrice);
	}

	@SuppressWarnings("unchecked")
	private static void parseProduct(Entry curEntry) {
		RuntimeExceptionDao<CTCProduct, Integer> dao = DatabaseAdapter.getInstance().getProductDao();
		CTCProduct dbProduct = getFirstOrCreateNew(CTCProduct.class, dao, curEntry.getSys().getId());
		abortTransactions(dbProduct);
		dbProduct.setTitle(createTranslation(dbProduct, "title", curEntry.getFields().getTitle()));
		dbProduct.setDescription1(createTranslation(dbProduct, "description1", curEntry.getFields().getDescription1()));
		dbProduct.setDescription2(createTranslation(dbProduct, "description2", curEntry.getFields().getDescription2()));
		dbProduct.setInstructions(createTranslation(dbProduct, "instructions", curEntry.getFields().getInstructions()));
		dbProduct.setHints(getRawValueAsString(curEntry.getFields().getHints()));
		dbProduct.setHeader(createLink(curEntry.getFields().getHeader(), DatabaseAdapter.getInstance().getAssetDao(), CTCAsset.class));
		dbProduct.setIcon(createLink(curEntry.getFields().getIcon(), DatabaseAdapter.getInstance().getAssetDao(), CTCAsset.class));
		dbProduct.setIconSmall(createLink(curEntry.getFields().getIconSmall(), DatabaseAdapter.getInstance().getAssetDao(), CTCAsset.class));
		dbProduct.setPrice(createLink(curEntry.getFields().getPrice(), DatabaseAdapter.getInstance().getPriceDao(), CTCPrice.class));
		// uvp is kept in cents like the price amounts.
		dbProduct.setUvp(getMoneyInCent(curEntry.getFields().getUvp()));
		dbProduct.setCurrency(getRawValueAsString(curEntry.getFields().getCurrency()));
		// The tax rate goes through the same ×100 conversion, so a rate of 19 is stored as 1900.
		dbProduct.setTaxRate(getMoneyInCent(curEntry.getFields().getTaxRate()));
		dbProduct.setPrefetch(getRawValueAsString(curEntry.getFields().getPrefetch()));
		dao.update(dbProduct);
	}

	/**
	 * Finds transactions joined to product copies whose productId equals the product's backendId
	 * and whose state is IN_PROGRESS, then sets each to ABORTED and writes it back one at a time.
	 */
	private static void abortTransactions(CTCProduct dbProduct) {
		RuntimeExceptionDao<CTCTransaction, Integer> transactionDao = DatabaseAdapter.getInstance().getTransactionDao();
		RuntimeExceptionDao<CTCProductCopy, Integer> productCopyDao = DatabaseAdapter.getInstance().getProductCopyDao();

		QueryBuilder<CTCTransaction, Integer> transactionQueryBuilder = transactionDao.queryBuilder();
		QueryBuilder<CTCProductCopy, Integer> productCopyQueryBuilder = productCopyDao.queryBuilder();

		try {
			// The condition on the product copy builder is carried into the transaction query by
			// join, so only transactions linked to this product are returned.
			productCopyQueryBuilder.where().eq("productId", dbProduct.getBackendId());
			transactionQueryBuilder.join(productCopyQueryBuilder);
			transactionQueryBuilder.where().eq("state", "IN_PROGRESS");

			List<CTCTransaction> transactionsToBeAborted = transactionQueryBuilder.query();

			for (CTCTransaction transaction : transactionsToBeAborted) {
				transaction.setState("ABORTED");
				transactionDao.update(transaction);
			}
		} catch (SQLException e) {
			Log.e(LOG_TAG, "Transaction couldn't be aborted on product (" + dbProduct.getBackendId() + ") update.");
		}

	}

	@SuppressWarnings("unchecked")
	private static void parseSector(Entry curEntry) {
		RuntimeExceptionDao<CTCSector, Integer> sectorDao = DatabaseAdapter.getInstance().getSectorDao();
		RuntimeExceptionDao<CTCAsset, Integer> assetDao = DatabaseAdapter.getInstance().getAssetDao();

		CTCSector dbSector = getFirstOrCreateNew(CTCSector.class, sectorDao, curEntry.getSys().getId());

		dbSector.setTitle(createTranslation(dbSector, "title", curEntry.getFields().getTitle()));
		dbSector.setIcon(createLink(curEntry.getFields().getIcon(), assetDao, CTCAsset.class));
		// Each of the three join tables is cleared and refilled from its link list, so ordering
		// and removals in the backend are mirrored exactly.
		createOrUpdateSectorTeaser(curEntry.getFields().getTeasers(), dbSector);
		createOrUpdateSectorBrandTeaser(curEntry.getFields().getBrandteasers(), dbSector);
		createOrUpdateSectorOffer(curEntry.getFields().getOffers(), dbSector);

		sectorDao.update(dbSector);
	}

	/**
	 * Title and hints take the first value of their wrappers, while instructions and subline are
	 * stored per language under a translation key.
	 */
	private static void parseBrand(Entry curEntry) {
		RuntimeExceptionDao<CTCBrand, Integer> dao = DatabaseAdapter.getInstance().getBrandDao();
		CTCBrand dbBrand = getFirstOrCreateNew(CTCBrand.class, dao, curEntry.getSys().getId());
		dbBrand.setTitle(getRawValueAsString(curEntry.getFields().getTitle()));
		dbBrand.setHints(getRawValueAsString(curEntry.getFields().getHints()));
		dbBrand.setInstructions(createTranslation(dbBrand, "instructions", curEntry.getFields().getInstructions()));
		dbBrand.setHeader(createLink(curEntry.getFields().getHeader(), DatabaseAdapter.getInstance().getAssetDao(), CTCAsset.class));
		dbBrand.setIcon(createLink(curEntry.getFields().getIcon(), DatabaseAdapter.getInstance().getAssetDao(), CTCAsset.class));
		// Merchant and sector links that point at rows not yet synced create stub rows, which the
		// merchant or sector record fills in when it arrives.
		dbBrand.setMerchant(createLink(curEntry.getFields().getMerchant(), DatabaseAdapter.getInstance().getMerchantDao(), CTCMerchant.class));
		dbBrand.setSector(createLink(curEntry.getFields().getSector(), DatabaseAdapter.getInstance().getSectorDao(), CTCSector.class));
		dbBrand.setSubline(createTranslation(dbBrand, "subline", curEntry.getFields().getSubline()));
		dbBrand.setPrefetch(getRawValueAsString(curEntry.getFields().getPrefetch()));
		createOrUpdateBrandGroup(curEntry.getFields().getGroups(), dbBrand);
		dao.update(dbBrand);
	}

	/**
	 * The group row exists before its product join rows are rebuilt, so each join row can
	 * reference it.
	 */
	private static void parseGroup(Entry curEntry) {
		RuntimeExceptionDao<CTCGroup, Integer> dao = DatabaseAdapter.getInstance().getGroupDao();
		CTCGroup dbGroup = getFirstOrCreateNew(CTCGroup.class, dao, curEntry.getSys().getId());
		dbGroup.setTitle(createTranslation(dbGroup, "title", curEntry.getFields().getTitle()));
		dbGroup.setInstructions(createTranslation(dbGroup, "instructions", curEntry.getFields().getInstructions()));
		dbGroup.setHints(getRawValueAsString(curEntry.getFields().getHints()));
		createOrUpdateGroupProduct(curEntry.getFields().getProducts(), dbGroup);
		dao.update(dbGroup);
	}

	@SuppressWarnings("unchecked")
	private static void createOrUpdateGroupProduct(Wrapper<List<Link>> links, CTCGroup dbGroup) {
		RuntimeExceptionDao<CTCGroupProduct, Integer> dao = DatabaseAdapter.getInstance().getGroupProductDao();
		try {
			DeleteBuilder<CTCGroupProduct, Integer> deleteBuilder = dao.deleteBuilder();
			deleteBuilder.where().eq("group_id", dbGroup.getBackendId());
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		RuntimeExceptionDao<CTCProduct, Integer> productDao = DatabaseAdapter.getInstance().getProductDao();
		int position = 0;
		if (links != null && links.getAll() != null) {
			Set<Map.Entry<String, List<Link>>> entrySet = links.getAll().entrySet();
			for (Map.Entry<String, List<Link>> curEntry : entrySet) {
				for (Link link : curEntry.getValue()) {
					// Products that are not yet in the database are inserted as stubs, so the join
					// row always has a product to point at.
					CTCProduct product = getFirstOrCreateNew(CTCProduct.class, productDao, link.getSys().getId());

					CTCGroupProduct groupProduct = new CTCGroupProduct();
					groupProduct.setGroup(dbGroup);
					groupProduct.setProduct(product);
					groupProduct.setPosition(position++);
					dao.createOrUpdate(groupProduct);
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static void createOrUpdateBrandGroup(Wrapper<List<Link>> links, CTCBrand dbBrand) {
		RuntimeExceptionDao<CTCBrandGroup, Integer> dao = DatabaseAdapter.getInstance().getBrandGroupDao();
		try {
			DeleteBuilder<CTCBrandGroup, Integer> deleteBuilder = dao.deleteBuilder();
			deleteBuilder.where().eq("brand_id", dbBrand.getBackendId());
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		RuntimeExceptionDao<CTCGroup, Integer> groupDao = DatabaseAdapter.getInstance().getGroupDao();
		int position = 0;
		// Returning here after the delete is what removes all of the brand's groups when the
		// backend sends none.
		if (links == null || links.getAll() == null || links.getAll().isEmpty()) {
			return;
		}
		Set<Map.Entry<String, List<Link>>> entrySet = links.getAll().entrySet();
		for (Map.Entry<String, List<Link>> curEntry : entrySet) {
			for (Link link : curEntry.getValue()) {
				CTCGroup group = getFirstOrCreateNew(CTCGroup.class, groupDao, link.getSys().getId());

				CTCBrandGroup brandGroup = new CTCBrandGroup();
				brandGroup.setBrand(dbBrand);
				brandGroup.setGroup(group);
				brandGroup.setPosition(position++);
				dao.createOrUpdate(brandGroup);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static void createOrUpdateMarketSector(Wrapper<List<Link>> links, CTCMarket dbMarket) {
		RuntimeExceptionDao<CTCMarketSector, Integer> dao = DatabaseAdapter.getInstance().getMarketSectorDao();
		try {
			DeleteBuilder<CTCMarketSector, Integer> deleteBuilder = dao.deleteBuilder();
			deleteBuilder.where().eq("market_id", dbMarket.getBackendId());
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		RuntimeExceptionDao<CTCSector, Integer> sectorDao = DatabaseAdapter.getInstance().getSectorDao();
		int position = 0;
		if (links == null || links.getAll() == null || links.getAll().isEmpty()) {
			return;
		}
		Set<Map.Entry<String, List<Link>>> entrySet = links.getAll().entrySet();
		for (Map.Entry<String, List<Link>> curEntry : entrySet) {
			for (Link link : curEntry.getValue()) {
				CTCSector sector = getFirstOrCreateNew(CTCSector.class, sectorDao, link.getSys().getId());

				CTCMarketSector marketSector = new CTCMarketSector();
				marketSector.setMarket(dbMarket);
				marketSector.setSector(sector);
				marketSector.setPosition(position++);
				dao.createOrUpdate(marketSector);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static void createOrUpdateSectorTeaser(Wrapper<List<Link>> links, CTCSector dbSector) {
		RuntimeExceptionDao<CTCSectorTeaser, Integer> dao = DatabaseAdapter.getInstance().getSectorTeaserDao();
		try {
			DeleteBuilder<CTCSectorTeaser, Integer> deleteBuilder = dao.deleteBuilder();
			deleteBuilder.where().eq("sector_id", dbSector.getBackendId());
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		RuntimeExceptionDao<CTCTeaser, Integer> teaserDao = DatabaseAdapter.getInstance().getTeaserDao();
		int position = 0;
		if (links == null || links.getAll() == null || links.getAll().isEmpty()) {
			return;
		}
		Set<Map.Entry<String, List<Link>>> entrySet = links.getAll().entrySet();
		for (Map.Entry<String, List<Link>> curEntry : entrySet) {
			for (Link link : curEntry.getValue()) {
				CTCTeaser teaser = getFirstOrCreateNew(CTCTeaser.class, teaserDao, link.getSys().getId());

				CTCSectorTeaser sectorTeaser = new CTCSectorTeaser();
				sectorTeaser.setSector(dbSector);
				sectorTeaser.setTeaser(teaser);
				sectorTeaser.setPosition(position++);
				dao.createOrUpdate(sectorTeaser);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static void createOrUpdateSectorBrandTeaser(Wrapper<List<Link>> links, CTCSector dbSector) {
		RuntimeExceptionDao<CTCSectorBrandTeaser, Integer> dao = DatabaseAdapter.getInstance().getSectorBrandTeaserDao();
		try {
			DeleteBuilder<CTCSectorBrandTeaser, Integer> deleteBuilder = dao.deleteBuilder();
			deleteBuilder.where().eq("sector_id", dbSector.getBackendId());
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		RuntimeExceptionDao<CTCBrand, Integer> brandDao = DatabaseAdapter.getInstance().getBrandDao();
		int position = 0;
		if (links == null || links.getAll() == null || links.getAll().isEmpty()) {
			return;
		}
		Set<Map.Entry<String, List<Link>>> entrySet = links.getAll().entrySet();
		for (Map.Entry<String, List<Link>> curEntry : entrySet) {
			for (Link link : curEntry.getValue()) {
				CTCBrand brand = getFirstOrCreateNew(CTCBrand.class, brandDao, link.getSys().getId());

				CTCSectorBrandTeaser sectorBrandTeaser = new CTCSectorBrandTeaser();
				sectorBrandTeaser.setSector(dbSector);
				sectorBrandTeaser.setBrand(brand);
				sectorBrandTeaser.setPosition(position++);
				dao.createOrUpdate(sectorBrandTeaser);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static void createOrUpdateSectorOffer(Wrapper<List<Link>> links, CTCSector dbSector) {
		RuntimeExceptionDao<CTCSectorOffer, Integer> dao = DatabaseAdapter.getInstance().getSectorOfferDao();
		try {
			DeleteBuilder<CTCSectorOffer, Integer> deleteBuilder = dao.deleteBuilder();
			deleteBuilder.where().eq("sector_id", dbSector.getBackendId());
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		RuntimeExceptionDao<CTCProduct, Integer> productDao = DatabaseAdapter.getInstance().getProductDao();
		int position = 0;
		if (links == null || links.getAll() == null || links.getAll().isEmpty()) {
			return;
		}
		Set<Map.Entry<String, List<Link>>> entrySet = links.getAll().entrySet();
		for (Map.Entry<String, List<Link>> curEntry : entrySet) {
			for (Link link : curEntry.getValue()) {
				CTCProduct product = getFirstOrCreateNew(CTCProduct.class, productDao, link.getSys().getId());

				CTCSectorOffer sectorOffer = new CTCSectorOffer();
				sectorOffer.setSector(dbSector);
				sectorOffer.setProduct(product);
				sectorOffer.setPosition(position++);
				dao.createOrUpdate(sectorOffer);
			}
		}
	}

	/**
	 * Resolves a single-link field to a database row using only the first map entry. It returns
	 * null when the wrapper is null or empty or the link value is null. Otherwise it returns the
	 * existing row with that backendId or a freshly inserted stub.
	 */
	private static <T extends CTCBackend> T createLink(Wrapper<Link> link, RuntimeExceptionDao<T, Integer> dao, Class<T> clazz) {
		if (link != null && !link.getAll().isEmpty()) {
			Map.Entry<String, Link> linkEntry = link.getAll().entrySet().iterator().next();
			if (linkEntry.getValue() != null) {
				return getFirstOrCreateNew(clazz, dao, linkEntry.getValue().getSys().getId());
			}
		}
		return null;
	}

	private static String getTargetString(Wrapper<Link> link) {
		// Returns the linked entry's id from the first map entry, or an empty string when there is
		// no usable link.
		return (link != null && link.getAll().size() > 0 && link.getAll().entrySet().iterator().hasNext() && link.getAll().entrySet().iterator().next().getValue() != null) ? link.getAll().entrySet().iterator().next().getValue().getSys().getId() : ""; // an empty target
	}

	/**
	 * Looks the row up by backendId and returns the first match. If there is none, it builds an
	 * instance by reflection, which needs an accessible no-argument constructor, sets only
	 * backendId and inserts it at once, so the row has a generated id. It returns null only when
	 * reflection fails, after logging.
	 */
	private static <T extends CTCBackend> T getFirstOrCreateNew(Class<T> clazz, RuntimeExceptionDao<T, Integer> dao, String id) {
		List<T> dbList = dao.queryForEq("backendId", id);
		if (dbList != null && !dbList.isEmpty()) {
			return dbList.get(0);
		} else {
			try {
				T obj = clazz.newInstance();
				obj.setBackendId(id);
				dao.create(obj);
				return obj;
			} catch (InstantiationException e) {
				Log.e("PARSER", e.getMessage(), e);
			} catch (IllegalAccessException e) {
				Log.e("PARSER", e.getMessage(), e);
			}
		}
		return null;
	}

	/**
	 * Writes one CTCLanguage row per map key of the wrapper, and keys are used as language codes,
	 * then returns the shared identifier that the model field stores. For example, a CTCProduct
	 * with id 7 and field title yields product_title-style key ctcproduct_title_7. A null wrapper
	 * returns null and writes no rows. A null value is stored as a null translation, and any other
	 * value as its String.valueOf text.
	 */
	private static String createTranslation(CTCBase baseObject, String fieldName, Wrapper<?> wrapper) {
		if (wrapper == null) {
			return null;
		}
		RuntimeExceptionDao<CTCLanguage, Integer> dao = DatabaseAdapter.getInstance().getLanguageDao();
		// baseObject.getId() must already be set, which is why callers pass rows that
		// getFirstOrCreateNew has inserted.
		String identifier = getTranslationKey(baseObject.getClass().getSimpleName().toLowerCase(), fieldName, baseObject.getId());
		for (Map.Entry<String, ?> entry : wrapper.getAll().entrySet()) {
			CTCLanguage language = getLanguageOrCreateNew(dao, identifier, entry.getKey());
			language.setLanguage(entry.getKey());
			if (entry.getValue() == null) {
				language.setTranslation(null);
			} else {
				language.setTranslation(String.valueOf(entry.getValue()));
			}
			language.setUniqueIdentifier(identifier);
			dao.createOrUpdate(language);
		}
		return identifier;
	}

	/**
	 * Matches on both identifier and language, so each field has at most one row per language as
	 * long as rows are only made here. A new row is inserted holding only the identifier, and the
	 * caller sets the language and text before createOrUpdate.
	 */
	private static CTCLanguage getLanguageOrCreateNew(RuntimeExceptionDao<CTCLanguage, Integer> dao, String identifier, String entryKey) {
		Map<String, Object> params = new HashMap<>();
		params.put("uniqueIdentifier", identifier);
		params.put("language", entryKey);
		List<CTCLanguage> dbList = dao.queryForFieldValues(params);
		if (dbList != null && !dbList.isEmpty()) {
			return dbList.get(0);
		} else {
			CTCLanguage language = new CTCLanguage();
			language.setUniqueIdentifier(identifier);
			dao.create(language);
			return language;
		}
	}

	/**
	 * The table name, field name and row id are joined with underscores, for example ctcbrand,
	 * subline and 3 give ctcbrand_subline_3.
	 */
	private static String getTranslationKey(String tableName, String fieldName, int id) {
		return tableName + "_" + fieldName + '_' + id;
	}

	/**
	 * Takes the value of the first map entry only, and returns null when the wrapper or its map is
	 * missing or empty. String.valueOf turns a null value into the text "null".
	 */
	private static String getRawValueAsString(Wrapper<?> wrapper) {
		return wrapper == null || wrapper.getAll() == null || wrapper.getAll().isEmpty() ? null : String.valueOf(wrapper.getAll().entrySet().iterator().next().getValue());
	}

	private static int getMoneyInCent(Wrapper<Float> wrapper) {
		// Multiplies the first float by 100 and rounds to the nearest int, so 4.99 becomes 499. A
		// missing or empty wrapper yields 0, so a missing amount cannot be told apart from a zero
		// one.
		return wrapper == null || wrapper.getAll() == null || wrapper.getAll().isEmpty() ? 0 : Math.round(wrapper.getAll().entrySet().iterator().next().getValue() * 100.0F);
	}

	private static String getRawUrlValue(Wrapper<File> wrapper) {
		// Returns the URL of the first File in the wrapper, or null when the wrapper is missing or
		// empty.
		return wrapper == null || wrapper.getAll() == null || wrapper.getAll().isEmpty() ? null : wrapper.getAll().entrySet().iterator().next().getValue().getUrl();
	}

	private static String getRawContentTypeValue(Wrapper<File> wrapper) {
		// Returns the content type of the first File in the wrapper, with the same null rule as
		// getRawUrlValue.
		return wrapper == null || wrapper.getAll() == null || wrapper.getAll().isEmpty() ? null : wrapper.getAll().entrySet().iterator().next().getValue().getContentType();
	}

	/**
	 * Queues images for download from the rows already stored. Brands and products are queued only
	 * when prefetch is compile or preload. Teasers and sectors are always queued. A sector's
	 * offered products and teased brands are queued whatever their own prefetch value.
	 */
	public static void handlePrefetch() {
		ImageCache imageCache = ImageCache.getInstance();
		List<CTCBrand> brands = DatabaseAdapter.getInstance().getBrandDao().queryForAll();
		for (CTCBrand brand : brands) {
			if ("compile".equals(brand.getPrefetch()) || "preload".equals(brand.getPrefetch())) {
				imageCache.requestAsset(brand.getIcon());
				imageCache.requestAsset(brand.getHeader());
			}
		}

		List<CTCProduct> products = DatabaseAdapter.getInstance().getProductDao().queryForAll();
		for (CTCProduct product : products) {
			if ("compile".equals(product.getPrefetch()) || "preload".equals(product.getPrefetch())) {
				imageCache.requestAsset(product.getIcon());
				imageCache.requestAsset(product.getIconSmall());
				imageCache.requestAsset(product.getHeader());
			}
		}

		List<CTCTeaser> teasers = DatabaseAdapter.getInstance().getTeaserDao().queryForAll();
		for (CTCTeaser teaser : teasers) {
			imageCache.requestAsset(teaser.getAsset());
		}

		List<CTCSector> sectors = DatabaseAdapter.getInstance().getSectorDao().queryForAll();
		for (CTCSector sector : sectors) {
			imageCache.requestAsset(sector.getIcon());
			// Products reached through a sector's offers get all three images, even when their own
			// prefetch value would have skipped them in the loop above.
			for (CTCProduct product : sector.getOffersForSector()) {
				imageCache.requestAsset(product.getIcon());
				imageCache.requestAsset(product.getIconSmall());
				imageCache.requestAsset(product.getHeader());
			}
			// Brands reached through a sector's brand teasers get icon and header, the same pair
			// as in the brand loop.
			for (CTCBrand brand : sector.getBrandTeasersForSector()) {
				imageCache.requestAsset(brand.getIcon());
				imageCache.requestAsset(brand.getHeader());
			}
		}
	}

}
