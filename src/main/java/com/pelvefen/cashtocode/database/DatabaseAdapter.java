/*
 * Provides one process-wide entry point to the app's SQLite database through ORMLite. One instance
 * is built when the class is first loaded. It opens the database through DatabaseOpenHelper, may
 * switch it to write-ahead logging, and then hands out one RuntimeExceptionDao per model class.
 * Each DAO is made on first request and attached to one shared LRU object cache. disableCache and
 * enableCache detach and reattach that cache for the content DAOs, while the delete methods wipe
 * content tables and reset their autoincrement counters. Static helpers on top of the DAOs look up
 * translations with a German fallback and load or create the single device and sync rows.
 */
package com.pelvefen.cashtocode.database;

import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import com.pelvefen.cashtocode.CTCApplication;
import com.pelvefen.cashtocode.database.model.CTCAsset;
import com.pelvefen.cashtocode.database.model.CTCBase;
import com.pelvefen.cashtocode.database.model.CTCBrand;
import com.pelvefen.cashtocode.database.model.CTCBrandGroup;
import com.pelvefen.cashtocode.database.model.CTCConfig;
import com.pelvefen.cashtocode.database.model.CTCDevice;
import com.pelvefen.cashtocode.database.model.CTCGroup;
import com.pelvefen.cashtocode.database.model.CTCGroupProduct;
import com.pelvefen.cashtocode.database.model.CTCInvoice;
import com.pelvefen.cashtocode.database.model.CTCLanguage;
import com.pelvefen.cashtocode.database.model.CTCMarket;
import com.pelvefen.cashtocode.database.model.CTCMarketSector;
import com.pelvefen.cashtocode.database.model.CTCMerchant;
import com.pelvefen.cashtocode.database.model.CTCPaymentRequest;
import com.pelvefen.cashtocode.database.model.CTCPrice;
import com.pelvefen.cashtocode.database.model.CTCProduct;
import com.pelvefen.cashtocode.database.model.CTCProductCopy;
import com.pelvefen.cashtocode.database.model.CTCSector;
import com.pelvefen.cashtocode.database.model.CTCSectorBrandTeaser;
import com.pelvefen.cashtocode.database.model.CTCSectorOffer;
import com.pelvefen.cashtocode.database.model.CTCSectorTeaser;
import com.pelvefen.cashtocode.database.model.CTCSync;
import com.pelvefen.cashtocode.database.model.CTCTeaser;
import com.pelvefen.cashtocode.database.model.CTCTransaction;
import com.pelvefen.cashtocode.database.model.CTCVoucher;
import com.pelvefen.cashtocode.util.StringUtils;
import com.j256.ormlite.dao.LruObjectCache;
import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;
import java.util.Locale;

/**
 * Database adapter giving access to the ORMLite DAOs.
 *
 */
final public class DatabaseAdapter {

	/** Tag for logging. */
	private static final String LOG_TAG = DatabaseAdapter.class.getSimpleName();
	
	/** Singleton instance. */
	private static final DatabaseAdapter mInstance = new DatabaseAdapter();

    /** Caching of queried object. */
	private ObjectCache mObjectCache = new LruObjectCache(200);
	
	/** RunTimeExceptionDao's (ORMLite). */
	private RuntimeExceptionDao<CTCGroup, Integer> mCTCGroupDao = null;
    /**
     * Every DAO field starts null and is filled by its getter on the first call. The same object
     * is then returned for the rest of the process, so its cache setting persists between calls.
     */
    private RuntimeExceptionDao<CTCLanguage, Integer> mCTCLanguageDao = null;
	private RuntimeExceptionDao<CTCSector, Integer> mCTCSectorDao = null;
	private RuntimeExceptionDao<CTCBrand, Integer> mCTCBrandDao = null;
	private RuntimeExceptionDao<CTCProduct, Integer> mCTCProductDao = null;
	private RuntimeExceptionDao<CTCMerchant, Integer> mCTCMerchantDao = null;
	private RuntimeExceptionDao<CTCPrice, Integer> mCTCPriceDao = null;
	private RuntimeExceptionDao<CTCMarket, Integer> mCTCMarketDao = null;
	private RuntimeExceptionDao<CTCTeaser, Integer> mCTCTeaserDao = null;
	private RuntimeExceptionDao<CTCAsset, Integer> mCTCAssetDao = null;
	private RuntimeExceptionDao<CTCConfig, Integer> mCTCConfigDao = null;
    private RuntimeExceptionDao<CTCGroupProduct, Integer> mCTCGroupProductDao = null;
    private RuntimeExceptionDao<CTCSectorTeaser, Integer> mCTCSectorTeaserDao = null;
    private RuntimeExceptionDao<CTCBrandGroup, Integer> mCTCBrandGroupDao = null;
    private RuntimeExceptionDao<CTCSectorBrandTeaser, Integer> mCTCSectorBrandTeaserDao = null;
    private RuntimeExceptionDao<CTCSectorOffer, Integer> mCTCSectorOfferDao = null;
    private RuntimeExceptionDao<CTCMarketSector, Integer> mCTCMarketSectorDao = null;
    /**
     * The device, transaction, payment request, invoice, voucher, product copy and sync DAOs get
     * the shared cache in their getters. disableCache and enableCache never touch them, so they
     * keep caching even while the other DAOs do not.
     */
    private RuntimeExceptionDao<CTCDevice, Integer> mCTCDeviceDao = null;
    private RuntimeExceptionDao<CTCTransaction, Integer> mCTCTransactionDao = null;
    private RuntimeExceptionDao<CTCPaymentRequest, Integer> mCTCPaymentRequestDao = null;
    private RuntimeExceptionDao<CTCInvoice, Integer> mCTCInvoiceDao = null;
    private RuntimeExceptionDao<CTCVoucher, Integer> mCTCVoucherDao = null;
    private RuntimeExceptionDao<CTCProductCopy, Integer> mCTCProductCopyDao = null;
    private RuntimeExceptionDao<CTCSync, Integer> mCTCSyncDao = null;

	/** Database helper for ORMLite */
	private final DatabaseOpenHelper mHelper;

	/**
	 * Runs once, from the static field initializer, when DatabaseAdapter is first touched.
	 * CTCApplication.getInstance() must therefore already return a usable context at that moment,
	 * or the helper is built without one.
	 */
	private DatabaseAdapter() {
		mHelper = new DatabaseOpenHelper(CTCApplication.getInstance());

        // Opening the database here means the first getInstance() call does the disk work on
        // whatever thread makes it.
        SQLiteDatabase db = mHelper.getWritableDatabase();

        // use write ahead logging if available
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                && !CTCApplication.isTestRun()
                && db != null && db.enableWriteAheadLogging()) {
            // Reached only on API level 11 or later, outside test runs, with a non-null database,
            // and when enableWriteAheadLogging returned true. Because of short-circuiting,
            // enableWriteAheadLogging is not even attempted in test runs or when the database is
            // null.
            Log.d(LOG_TAG, "Write ahead enabled!");
            // The journal mode is also set through an ORMLite raw query on a base DAO from the
            // same helper; closing the results releases their cursor.
            try {
                mHelper.getRuntimeExceptionDao(CTCBase.class).queryRaw("PRAGMA journal_mode = \"WAL\"").close();
            } catch (SQLException e) {
                // A failure here is only logged. The constructor still completes, and write-ahead
                // logging stays as enableWriteAheadLogging left it.
                Log.e(LOG_TAG, "Closing the journal mode query failed.", e);
            }
        }
	}

	public static DatabaseAdapter getInstance() {
		// The instance is created during class initialization, which the JVM performs once under
		// its own lock, so no extra synchronization is needed to get it.
		return mInstance;
	}

	/**
	 * Access the groups.
	 *
	 * @return
	 */
	public RuntimeExceptionDao<CTCGroup, Integer> getGroupDao() {
		// The DAO is fetched from the helper once and then bound to the shared LRU cache. Objects
		// loaded through it can thereafter be served from memory by id instead of from the table.
		if (mCTCGroupDao == null) {
			mCTCGroupDao = mHelper.getRuntimeExceptionDao(CTCGroup.class);
			mCTCGroupDao.setObjectCache(mObjectCache);
		}
		return mCTCGroupDao;
	}

    /**
     * Access the sectors.
     *
     * @return
     */
    public RuntimeExceptionDao<CTCSector, Integer> getSectorDao() {
        if (mCTCSectorDao == null) {
            mCTCSectorDao = mHelper.getRuntimeExceptionDao(CTCSector.class);
            mCTCSectorDao.setObjectCache(mObjectCache);
        }
        return mCTCSectorDao;
    }

    /**
     * Access the brand.
     *
     * @return
     */
    public RuntimeExceptionDao<CTCBrand, Integer> getBrandDao() {
        if (mCTCBrandDao == null) {
            mCTCBrandDao = mHelper.getRuntimeExceptionDao(CTCBrand.class);
            mCTCBrandDao.setObjectCache(mObjectCache);
        }
        return mCTCBrandDao;
    }

    /**
     * Access the product.
     *
     * @return
     */
    public RuntimeExceptionDao<CTCProduct, Integer> getProductDao() {
        if (mCTCProductDao == null) {
            mCTCProductDao = mHelper.getRuntimeExceptionDao(CTCProduct.class);
            mCTCProductDao.setObjectCache(mObjectCache);
        }
        return mCTCProductDao;
    }

    /**
     * Access the language.
     *
     * @return
     */
    public RuntimeExceptionDao<CTCLanguage, Integer> getLanguageDao() {
        // translate() reads through this DAO on every lookup, so translation rows share the same
        // cache as the other content classes.
        if (mCTCLanguageDao == null) {
            mCTCLanguageDao = mHelper.getRuntimeExceptionDao(CTCLanguage.class);
            mCTCLanguageDao.setObjectCache(mObjectCache);
        }
        return mCTCLanguageDao;
    }

    /**
     * Access the merchant.
     *
     * @return
     */
    public RuntimeExceptionDao<CTCMerchant, Integer> getMerchantDao() {
        if (mCTCMerchantDao == null) {
            mCTCMerchantDao = mHelper.getRuntimeExceptionDao(CTCMerchant.class);
            mCTCMerchantDao.setObjectCache(mObjectCache);
        }
        return mCTCMerchantDao;
    }

    /**
     * Access the price.
     *
     * @return
     */
    public RuntimeExceptionDao<CTCPrice, Integer> getPriceDao() {
        if (mCTCPriceDao == null) {
            mCTCPriceDao = mHelper.getRuntimeExceptionDao(CTCPrice.class);
            mCTCPriceDao.setObjectCache(mObjectCache);
        }
        return mCTCPriceDao;
    }

    /**
     * Access the market.
     *
     * @return
     */
    public RuntimeExceptionDao<CTCMarket, Integer> getMarketDao() {
        if (mCTCMarketDao == null) {
            mCTCMarketDao = mHelper.getRuntimeExceptionDao(CTCMarket.class);
            mCTCMarketDao.setObjectCache(mObjectCache);
        }
        return mCTCMarketDao;
    }

    /**
     * Access the teaser.
     *
     * @return
     */
    public RuntimeExceptionDao<CTCTeaser, Integer> getTeaserDao() {
        if (mCTCTeaserDao == null) {
            mCTCTeaserDao = mHelper.getRuntimeExceptionDao(CTCTeaser.class);
            mCTCTeaserDao.setObjectCache(mObjectCache);
        }
        return mCTCTeaserDao;
    }

    /**
     * Access the asset.
     *
     * @return
     */
    public RuntimeExceptionDao<CTCAsset, Integer> getAssetDao() {
        if (mCTCAssetDao == null) {
            mCTCAssetDao = mHelper.getRuntimeExceptionDao(CTCAsset.class);
            mCTCAssetDao.setObjectCache(mObjectCache);
        }
        return mCTCAssetDao;
    }

    /**
     * Access the config.
     *
     * @return
     */
    public RuntimeExceptionDao<CTCConfig, Integer> getConfigDao() {
        if (mCTCConfigDao == null) {
            mCTCConfigDao = mHelper.getRuntimeExceptionDao(CTCConfig.class);
            mCTCConfigDao.setObjectCache(mObjectCache);
        }
        return mCTCConfigDao;
    }

    /**
     * Access the group product.
     *
     * @return
     */
    public RuntimeExceptionDao<CTCGroupProduct, Integer> getGroupProductDao() {
        if (mCTCGroupProductDao == null) {
            mCTCGroupProductDao = mHelper.getRuntimeExceptionDao(CTCGroupProduct.class);
            mCTCGroupProductDao.setObjectCache(mObjectCache);
        }
        return mCTCGroupProductDao;
    }

    /**
     * Access the sector teaser.
     *
     * @return
     */
    public RuntimeExceptionDao<CTCSectorTeaser, Integer> getSectorTeaserDao() {
        if (mCTCSectorTeaserDao == null) {
            mCTCSectorTeaserDao = mHelper.getRuntimeExceptionDao(CTCSectorTeaser.class);
            mCTCSectorTeaserDao.setObjectCache(mObjectCache);
        }
        return mCTCSectorTeaserDao;
    }

    /**
     * Access the brand group.
     *
     * @return
     */
    public RuntimeExceptionDao<CTCBrandGroup, Integer> getBrandGroupDao() {
        if (mCTCBrandGroupDao == null) {
            mCTCBrandGroupDao = mHelper.getRuntimeExceptionDao(CTCBrandGroup.class);
            mCTCBrandGroupDao.setObjectCache(mObjectCache);
        }
        return mCTCBrandGroupDao;
    }

    /**
     * Access the sector brand teaser.
     *
     * @return
     */
    public RuntimeExceptionDao<CTCSectorBrandTeaser, Integer> getSectorBrandTeaserDao() {
        if (mCTCSectorBrandTeaserDao == null) {
            mCTCSectorBrandTeaserDao = mHelper.getRuntimeExceptionDao(CTCSectorBrandTeaser.class);
            mCTCSectorBrandTeaserDao.setObjectCache(mObjectCache);
        }
        return mCTCSectorBrandTeaserDao;
    }

    /**
     * Access the sector offer.
     *
     * @return
     */
    public RuntimeExceptionDao<CTCSectorOffer, Integer> getSectorOfferDao() {
        if (mCTCSectorOfferDao == null) {
            mCTCSectorOfferDao = mHelper.getRuntimeExceptionDao(CTCSectorOffer.class);
            mCTCSectorOfferDao.setObjectCache(mObjectCache);
        }
        return mCTCSectorOfferDao;
    }

    /**
     * Access the market sector.
     *
     * @return
     */
    public RuntimeExceptionDao<CTCMarketSector, Integer> getMarketSectorDao() {
        if (mCTCMarketSectorDao == null) {
            mCTCMarketSectorDao = mHelper.getRuntimeExceptionDao(CTCMarketSector.class);
            mCTCMarketSectorDao.setObjectCache(mObjectCache);
        }
        return mCTCMarketSectorDao;
    }

    /**
     * Access the devices.
     *
     * @return
     */
    public RuntimeExceptionDao<CTCDevice, Integer> getDeviceDao() {
        // getDevice and LazyDeviceLoader both go through this DAO to read or store the device row.
        if (mCTCDeviceDao == null) {
            mCTCDeviceDao = mHelper.getRuntimeExceptionDao(CTCDevice.class);
            mCTCDeviceDao.setObjectCache(mObjectCache);
        }
        return mCTCDeviceDao;
    }

    /**
     * Access the transactions.
     *
     * @return
     */
    public RuntimeExceptionDao<CTCTransaction, Integer> getTransactionDao() {
        if (mCTCTransactionDao == null) {
            mCTCTransactionDao = mHelper.getRuntimeExceptionDao(CTCTransaction.class);
            mCTCTransactionDao.setObjectCache(mObjectCache);
        }
        return mCTCTransactionDao;
    }

    /**
     * Access the payment requests.
     *
     * @return
     */
    public RuntimeExceptionDao<CTCPaymentRequest, Integer> getPaymentRequestDao() {
        if (mCTCPaymentRequestDao == null) {
            mCTCPaymentRequestDao = mHelper.getRuntimeExceptionDao(CTCPaymentRequest.class);
            mCTCPaymentRequestDao.setObjectCache(mObjectCache);
        }
        return mCTCPaymentRequestDao;
    }

    /**
     * Access the invoices.
     *
     * @return
     */
    public RuntimeExceptionDao<CTCInvoice, Integer> getInvoiceDao() {
        if (mCTCInvoiceDao == null) {
            mCTCInvoiceDao = mHelper.getRuntimeExceptionDao(CTCInvoice.class);
            mCTCInvoiceDao.setObjectCache(mObjectCache);
        }
        return mCTCInvoiceDao;
    }

    /**
     * Access the vouchers.
     *
     * @return
     */
    public RuntimeExceptionDao<CTCVoucher, Integer> getVoucherDao() {
        if (mCTCVoucherDao == null) {
            mCTCVoucherDao = mHelper.getRuntimeExceptionDao(CTCVoucher.class);
            mCTCVoucherDao.setObjectCache(mObjectCache);
        }
        return mCTCVoucherDao;
    }

    /**
     * Access the product copies.
     *
     * @return
     */
    public RuntimeExceptionDao<CTCProductCopy, Integer> getProductCopyDao() {
        if (mCTCProductCopyDao == null) {
            mCTCProductCopyDao = mHelper.getRuntimeExceptionDao(CTCProductCopy.class);
            mCTCProductCopyDao.setObjectCache(mObjectCache);
        }
        return mCTCProductCopyDao;
    }

    /**
     * Access the dao to retrieve last sync and filter
     * @return
     */
    public RuntimeExceptionDao<CTCSync, Integer> getSyncDao() {
        // Read and written by getSync. Its table is also emptied by
        // deleteAndResetContentfulTables, after which getSync creates a fresh row.
        if (mCTCSyncDao == null) {
            mCTCSyncDao = mHelper.getRuntimeExceptionDao(CTCSync.class);
            mCTCSyncDao.setObjectCache(mObjectCache);
        }
        return mCTCSyncDao;
    }

    /**
     * Covers 17 content DAOs, creating any that were not yet made. For each one the cached objects
     * of its class are dropped first and then the cache is detached, so later queries go straight
     * to the database.
     */
    public void disableCache() {
        // Clearing before detaching matters because enableCache reattaches the same cache
        // instance. Without the clear, objects cached before disabling could be returned stale
        // after re-enabling.
        getGroupDao().clearObjectCache();
        getGroupDao().setObjectCache(false);
        getLanguageDao().clearObjectCache();
        getLanguageDao().setObjectCache(false);
        getSectorDao().clearObjectCache();
        getSectorDao().setObjectCache(false);
        getBrandDao().clearObjectCache();
        getBrandDao().setObjectCache(false);
        getProductDao().clearObjectCache();
        getProductDao().setObjectCache(false);
        getMerchantDao().clearObjectCache();
        getMerchantDao().setObjectCache(false);
        getPriceDao().clearObjectCache();
        getPriceDao().setObjectCache(false);
        getMarketDao().clearObjectCache();
        getMarketDao().setObjectCache(false);
        getTeaserDao().clearObjectCache();
        getTeaserDao().setObjectCache(false);
        getAssetDao().clearObjectCache();
        getAssetDao().setObjectCache(false);
        getConfigDao().clearObjectCache();
        getConfigDao().setObjectCache(false);
        getGroupProductDao().clearObjectCache();
        getGroupProductDao().setObjectCache(false);
        getSectorTeaserDao().clearObjectCache();
        getSectorTeaserDao().setObjectCache(false);
        getBrandGroupDao().clearObjectCache();
        getBrandGroupDao().setObjectCache(false);
        getSectorBrandTeaserDao().clearObjectCache();
        getSectorBrandTeaserDao().setObjectCache(false);
        getSectorOfferDao().clearObjectCache();
        getSectorOfferDao().setObjectCache(false);
        getMarketSectorDao().clearObjectCache();
        getMarketSectorDao().setObjectCache(false);
    }

    /**
     * Reattaches the shared cache to the same 17 DAOs that disableCache detaches. Entries dropped
     * by disableCache stay gone, so the cache refills from fresh queries.
     */
    public void enableCache() {
        getGroupDao().setObjectCache(mObjectCache);
        getLanguageDao().setObjectCache(mObjectCache);
        getSectorDao().setObjectCache(mObjectCache);
        getBrandDao().setObjectCache(mObjectCache);
        getProductDao().setObjectCache(mObjectCache);
        getMerchantDao().setObjectCache(mObjectCache);
        getPriceDao().setObjectCache(mObjectCache);
        getMarketDao().setObjectCache(mObjectCache);
        getTeaserDao().setObjectCache(mObjectCache);
        getAssetDao().setObjectCache(mObjectCache);
        getConfigDao().setObjectCache(mObjectCache);
        getGroupProductDao().setObjectCache(mObjectCache);
        getSectorTeaserDao().setObjectCache(mObjectCache);
        getBrandGroupDao().setObjectCache(mObjectCache);
        getSectorBrandTeaserDao().setObjectCache(mObjectCache);
        getSectorOfferDao().setObjectCache(mObjectCache);
        getMarketSectorDao().setObjectCache(mObjectCache);
    }

	/**
	 * Getter for database helper (ORMLite).
	 * 
	 * @return
	 */
	public DatabaseOpenHelper getHelper() {
		// Callers get the same helper that produced every DAO here, so anything they open through
		// it works on the same database.
		return mHelper;
	}
	
	/**
	 * Wrapper for retrieving connection source.
	 * 
	 * @return
	 */
	public ConnectionSource getConnectionSource() {
		// Delegates to the helper. Work done with this connection source, such as an ORMLite
		// transaction, therefore runs against the same database as the DAOs.
		return mHelper.getConnectionSource();
	}

	/**
	 * Clears dao cache.
	 */
	public void clearDaoCache() {
		// Empties the shared cache for every class, including the DAOs outside the disable/enable
		// list. It does not detach the cache, so entries build up again on the next queries.
		mObjectCache.clearAll();
	}

    /**
     * Delete all data of the dao and reset the sequence
     * @param dao the dao to clear
     * @throws SQLException
     */
    public void deleteAndResetTableSequence(RuntimeExceptionDao dao) throws SQLException {
        // Removes every row of the DAO's table with no filter. The sequence reset below only
        // follows if this delete succeeds.
        dao.deleteBuilder().delete();
        SQLiteDatabase db = mHelper.getReadableDatabase();
        String sql = "UPDATE sqlite_sequence SET seq = 0 WHERE name=?;";
        // The row in sqlite_sequence is found by the lowercased simple class name, for example
        // CTCBrand gives "ctcbrand". A table named otherwise, or one without an AUTOINCREMENT key,
        // matches no row and the update changes nothing.
        String tableName = dao.getDataClass().getSimpleName().toLowerCase();

        // Setting seq to 0 makes the next autoincrement id issued for the table start again at 1.
        db.execSQL(sql, new String[] { tableName });
    }

    /**
     * Clears 18 tables: the 17 cached content tables plus the sync table. Device, transaction,
     * payment request, invoice, voucher and product copy rows are kept. The first SQLException
     * stops the run, leaving the tables before it already cleared and the rest untouched, and is
     * only logged.
     */
    public void deleteAndResetContentfulTables() {
        try {
            deleteTable(getAssetDao());
            deleteTable(getBrandDao());
            deleteTable(getBrandGroupDao());
            deleteTable(getConfigDao());
            deleteTable(getGroupDao());
            deleteTable(getGroupProductDao());
            deleteTable(getLanguageDao());
            deleteTable(getMarketDao());
            deleteTable(getMarketSectorDao());
            deleteTable(getMerchantDao());
            deleteTable(getPriceDao());
            deleteTable(getProductDao());
            deleteTable(getSectorDao());
            deleteTable(getSectorBrandTeaserDao());
            deleteTable(getSectorOfferDao());
            deleteTable(getSectorTeaserDao());
            // Removing the sync row means getSync will create and store a new default entry on its
            // next call.
            deleteTable(getSyncDao());
            deleteTable(getTeaserDao());
        } catch (SQLException e) {
            Log.e(LOG_TAG, "Deleting of contentful failed.", e);
        }
    }

    /**
     * Deletes all rows and then calls deleteAndResetTableSequence, which runs its own delete
     * before resetting the autoincrement counter.
     */
    private void deleteTable(RuntimeExceptionDao dao) throws SQLException {
        dao.deleteBuilder().delete();
        deleteAndResetTableSequence(dao);
    }


    /**
     * Looks up the device's language first and then German. Example: on a French device with no
     * "fr" row for the key, the second call with "de" supplies the result. Null comes back only
     * when neither language has a usable row.
     */
    public static String translate(final String uniqueIdentifier) {
        // For an empty identifier this call returns "" at once, which is not null, so the German
        // lookup is skipped.
        String res = translate(uniqueIdentifier, Locale.getDefault().getLanguage());
        if (res == null) {
            res = translate(uniqueIdentifier, "de");
        }
        return res;
    }

    /**
     *
     * @param uniqueIdentifier the key to look for
     * @param lang the language tag
     * @return the translation or null if not found
     */
    private static String translate(final String uniqueIdentifier, final String lang) {
        // Null or empty keys are returned unchanged without touching the database.
        if (uniqueIdentifier == null || "".equals(uniqueIdentifier)) {
            return uniqueIdentifier;
        }
        String language = lang;
        // An empty language falls back to the device locale's language code, the same value the
        // public overload tries first.
        if (StringUtils.isEmpty(language)) {
            language = Locale.getDefault().getLanguage();
        }
        QueryBuilder<CTCLanguage, Integer> qBuilder = DatabaseAdapter.getInstance().getLanguageDao().queryBuilder();
        try {
            // Matches on the columns "uniqueIdentifier" and "language". If several rows match,
            // only the first returned by the query is used.
            qBuilder.where().eq("uniqueIdentifier", uniqueIdentifier).and().eq("language", language);
            List<CTCLanguage> lst = qBuilder.query();
            if (!lst.isEmpty()) {
                String res = lst.get(0).getTranslation();
                // A stored translation equal to the literal text "null" counts as missing.
                // Returning null lets the public overload go on to the German lookup.
                if ("null".equals(res)) {
                    return null;
                } else {
                    return res;
                }
            } else {
                return null;
            }

        } catch (SQLException e) {
            Log.e(LOG_TAG, "shouldn't happen!", e);
        }
        // Reached only after a SQLException. The key itself is returned, which is not null, so the
        // public overload shows the key rather than trying German.
        return uniqueIdentifier;
    }


    /**
     * The device object comes from LazyDeviceLoader and is the same instance on every call.
     */
    public static CTCDevice getDevice() {
        // A null language is used as the sign of a device not yet saved. Each call made while it
        // is still null writes the object again through createOrUpdate.
        if (LazyDeviceLoader.mDevice.getLanguage() == null) {
            DatabaseAdapter.getInstance().getDeviceDao().createOrUpdate(LazyDeviceLoader.mDevice);
        }
        return LazyDeviceLoader.mDevice;
    }

    /**
     * Returns the stored sync entry, creating one if none exists.
     *
     * @return
     */
    public static CTCSync getSync() {
        // Treats the first row returned by queryForAll as the one sync record. Any further rows
        // are ignored.
        CTCSync sync = null;
        List<CTCSync> lst = DatabaseAdapter.getInstance().getSyncDao().queryForAll();
        if (lst == null || lst.isEmpty()) {
            sync = new CTCSync();
            DatabaseAdapter.getInstance().getSyncDao().create(sync);
        } else {
            sync = lst.get(0);
            // A null entry in the result list is handled like an empty table: a new default sync
            // row is created and stored.
            if (sync == null) {
                sync = new CTCSync();
                DatabaseAdapter.getInstance().getSyncDao().create(sync);
            }
        }
        return sync;
    }


    /**
     * Holder class: the JVM loads it only on the first access to mDevice, so the device query runs
     * on the first getDevice() call and not when DatabaseAdapter is created.
     */
    private static class LazyDeviceLoader {
        /**
         * When the table has rows, queryForAll runs twice and the first row of the second result
         * is kept. When it is empty, a new unsaved CTCDevice is used and getDevice stores it
         * later.
         */
        public static CTCDevice mDevice =  DatabaseAdapter.getInstance().getDeviceDao().queryForAll().isEmpty() ?
                new CTCDevice() : DatabaseAdapter.getInstance().getDeviceDao().queryForAll().get(0);
    }
}
