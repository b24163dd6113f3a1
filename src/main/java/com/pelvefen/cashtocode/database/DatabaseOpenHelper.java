package com.pelvefen.cashtocode.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pelvefen.cashtocode.database.model.CTCAsset;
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
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;

/**
 * Manager for all the database creation and version management.
 *
 */
public final class DatabaseOpenHelper extends OrmLiteSqliteOpenHelper {

    private static final String LOG_TAG = DatabaseOpenHelper.class.getSimpleName();

    /**
     * Raising this makes SQLite call onUpgrade with the stored version, so each new version also
     * needs its own branch there. Fresh installs only run onCreate, which must therefore build the
     * full current schema.
     */
    private static final int DATABASE_VERSION = 2;
	private static final String DATABASE_NAME = "ctc.db";

	public DatabaseOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

    // Creates the actual database.
    @Override
    public void onCreate(final SQLiteDatabase sqLiteDatabase,
                         final ConnectionSource connectionSource) {

        // Builds the complete version 2 schema, including the payment request table and every
        // column CTCTransaction maps, so upgradeVersion1to2 never runs on a fresh install. The
        // first failing table stops the sequence and fails the open, so nothing is kept and the
        // next open creates the schema again.
        try {
			TableUtils.createTable(connectionSource, CTCAsset.class);
			TableUtils.createTable(connectionSource, CTCConfig.class);
			TableUtils.createTable(connectionSource, CTCLanguage.class);
			TableUtils.createTable(connectionSource, CTCMerchant.class);
			TableUtils.createTable(connectionSource, CTCPrice.class);
			TableUtils.createTable(connectionSource, CTCTeaser.class);
            TableUtils.createTable(connectionSource, CTCBrand.class);
            TableUtils.createTable(connectionSource, CTCSector.class);
            TableUtils.createTable(connectionSource, CTCGroup.class);
            TableUtils.createTable(connectionSource, CTCMarket.class);
			TableUtils.createTable(connectionSource, CTCProduct.class);
            TableUtils.createTable(connectionSource, CTCGroupProduct.class);
			TableUtils.createTable(connectionSource, CTCSectorTeaser.class);
            TableUtils.createTable(connectionSource, CTCBrandGroup.class);
            TableUtils.createTable(connectionSource, CTCSectorBrandTeaser.class);
            TableUtils.createTable(connectionSource, CTCMarketSector.class);
            TableUtils.createTable(connectionSource, CTCSectorOffer.class);
            TableUtils.createTable(connectionSource, CTCDevice.class);
            TableUtils.createTable(connectionSource, CTCTransaction.class);
            TableUtils.createTable(connectionSource, CTCPaymentRequest.class);
			TableUtils.createTable(connectionSource, CTCVoucher.class);
			TableUtils.createTable(connectionSource, CTCInvoice.class);
			TableUtils.createTable(connectionSource, CTCProductCopy.class);
            TableUtils.createTable(connectionSource, CTCSync.class);
			
		} catch (final SQLException exception) {
			Log.e(LOG_TAG, "can't create database. EMERGENCY!", exception);
			throw new IllegalStateException(exception);
		}
	}

    // Called upon upgrading the app. This ensures that old data structures are updated accordingly.
    @Override
    public void onUpgrade(final SQLiteDatabase sqLiteDatabase,
                          final ConnectionSource connectionSource,
                          final int oldVersion,
                          final int newVersion) {

        Log.i(LOG_TAG, "upgrading database from " + oldVersion + " to " + newVersion);

        // Only the exact step from 1 to 2 is migrated. Any other pair of versions gets just the
        // log line above.
        if (oldVersion == 1 && newVersion == 2) {
            upgradeVersion1to2(connectionSource);
        }
    }

    // Migration from version 1 to version 2.
    private void upgradeVersion1to2(final ConnectionSource connectionSource) {

        // Only TableUtils.createTable throws the checked SQLException caught here. The
        // RuntimeExceptionDao calls report failures as RuntimeException. Either failure leaves this
        // method, so the upgrade is rolled back and runs again on the next open.
        try {

            // Create payment request modeling table
            TableUtils.createTable(connectionSource, CTCPaymentRequest.class);

            // Alter transaction table: Add orderId as global order ID/reference
            final RuntimeExceptionDao<CTCTransaction, Integer> transactionDao = getRuntimeExceptionDao(CTCTransaction.class);
            // The column has to exist before update() below, because the DAO writes every mapped
            // field of CTCTransaction, orderId included. The quoted name must match the table
            // CTCTransaction maps to.
            transactionDao.executeRaw("ALTER TABLE `ctctransaction` ADD COLUMN orderId VARCHAR(255);");

            // Migrate Barzahlen fields into PaymentRequest objects
            final List<CTCTransaction> transactions = transactionDao.queryForAll();
            // Every existing transaction gets a payment request, even when all three old fields
            // are null.
            for (final CTCTransaction transaction : transactions) {

                final String ean13 = transaction.getBarzahlenEAN13();
                final String transactionId = transaction.getBarzahlenTransactionId();

                final CTCPaymentRequest paymentRequest = new CTCPaymentRequest();
                paymentRequest.setPaymentPartner(CTCPaymentRequest.PaymentPartner.BARZAHLEN);
                paymentRequest.setCode(ean13);
                paymentRequest.setTransactionId(transactionId);
                // The payment request is only attached through this collection. No separate create
                // call is made for it in this method.
                transaction.getPaymentRequests().add(paymentRequest);
                // Reads the old order field before it is nulled below. Swapping these steps would
                // store null as orderId.
                transaction.setOrderId(transaction.getBarzahlenOrderId());

                // Delete deprecated Barzahlen fields
                transaction.setBarzahlenEAN13(null);
                transaction.setBarzahlenOrderId(null);
                transaction.setBarzahlenTransactionId(null);

                // Writes the new orderId and the cleared old fields back in one update per row.
                transactionDao.update(transaction);
            }

        } catch (final SQLException exception) {
            Log.e(LOG_TAG, "can't upgrade database. EMERGENCY!", exception);
            throw new IllegalStateException(exception);
        }
    }
}
