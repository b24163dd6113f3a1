/*
 * Finds the newest in-progress transaction for one product that was created within the last 672
 * hours. The product is resolved by local id when that is positive, otherwise by backend id. The
 * transaction table is then joined with the product-copy table on the product's backend id and
 * ordered by descending id, and the first row is returned. A missing product, no match, or a SQL
 * failure all yield null.
 */
package com.pelvefen.cashtocode.loader;

import android.content.Context;
import android.util.Log;

import com.pelvefen.cashtocode.database.DatabaseAdapter;
import com.pelvefen.cashtocode.database.model.CTCProduct;
import com.pelvefen.cashtocode.database.model.CTCProductCopy;
import com.pelvefen.cashtocode.database.model.CTCTransaction;
import com.pelvefen.cashtocode.util.StringUtils;
import com.pelvefen.cashtocode.util.TimeUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class TransactionFromProductLoader extends AbstractBackendLoader<CTCTransaction> {

    private static final String LOG_TAG = TransactionFromProductLoader.class.getSimpleName();

    private final int mProductId;
    private final String mBackendId;

    public TransactionFromProductLoader(Context context, int productId, String backendId) {
        super(context);
        mProductId = productId;
        mBackendId = backendId;
    }

    @Override
    public CTCTransaction loadInBackground() {
        // A positive local id takes precedence; with an id of 0 or less and an empty backend id
        // there is nothing to look up.
        if (mProductId > 0) {
            return loadById();
        } else if (!StringUtils.isEmpty(mBackendId)) {
            return loadByBackendId();
        }
        return null;
    }

    private CTCTransaction loadByBackendId() {
        RuntimeExceptionDao<CTCTransaction, Integer> transactionDao = DatabaseAdapter.getInstance().getTransactionDao();
        RuntimeExceptionDao<CTCProductCopy, Integer> productCopyDao = DatabaseAdapter.getInstance().getProductCopyDao();
        RuntimeExceptionDao<CTCProduct, Integer> productDao = DatabaseAdapter.getInstance().getProductDao();

        QueryBuilder<CTCProductCopy, Integer> productCopyQueryBuilder = productCopyDao.queryBuilder();
        QueryBuilder<CTCTransaction, Integer> transactionQueryBuilder = transactionDao.queryBuilder();
        try {
            List<CTCProduct> productList = productDao.queryForEq("backendId", mBackendId);
            if (productList == null || productList.isEmpty()) {
                return null;
            }
            // If several products share the backend id, only the first is used.
            CTCProduct product = productList.get(0);
            productCopyQueryBuilder.where().eq("productId", product.getBackendId());
            // The join limits transactions to those linked to a product copy of this product; the
            // two lookup paths differ only in how they find the product.
            transactionQueryBuilder.join(productCopyQueryBuilder);
            // The creation date must be strictly later than the cutoff: for a device clock reading
            // of T ms, the cutoff is T minus the value TimeUtils.msFromHours returns for 672
            // hours, which is 28 days.
            transactionQueryBuilder.where().eq("state", "IN_PROGRESS")
                    .and().gt("creationDate", getEarliestValidCreationTimestamp());
            // Descending id puts the matching transaction with the highest id first, and that is
            // the one returned.
            transactionQueryBuilder.orderBy("id", false);

            List<CTCTransaction> transactions = transactionQueryBuilder.query();
            if (!transactions.isEmpty()) {
                return transactions.get(0);
            }
        } catch (SQLException e) {
            Log.e(LOG_TAG, "shouldn't happen", e);
        }
        return null;
    }

    private CTCTransaction loadById() {
        RuntimeExceptionDao<CTCTransaction, Integer> transactionDao = DatabaseAdapter.getInstance().getTransactionDao();
        RuntimeExceptionDao<CTCProductCopy, Integer> productCopyDao = DatabaseAdapter.getInstance().getProductCopyDao();
        RuntimeExceptionDao<CTCProduct, Integer> productDao = DatabaseAdapter.getInstance().getProductDao();

        QueryBuilder<CTCProductCopy, Integer> productCopyQueryBuilder = productCopyDao.queryBuilder();
        QueryBuilder<CTCTransaction, Integer> transactionQueryBuilder = transactionDao.queryBuilder();
        try {
            CTCProduct product = productDao.queryForId(mProductId);
            // Here the product comes from queryForId, which returns null for an unknown id rather
            // than an empty list.
            if (product == null) {
                return null;
            }
            productCopyQueryBuilder.where().eq("productId", product.getBackendId());
            transactionQueryBuilder.join(productCopyQueryBuilder);
            transactionQueryBuilder.where().eq("state", "IN_PROGRESS")
                    .and().gt("creationDate", getEarliestValidCreationTimestamp());
            transactionQueryBuilder.orderBy("id", false);

            List<CTCTransaction> transactions = transactionQueryBuilder.query();
            if (!transactions.isEmpty()) {
                return transactions.get(0);
            }
        } catch (SQLException e) {
            Log.e(LOG_TAG, "shouldn't happen", e);
        }
        return null;
    }

    /**
     * The cutoff moves with the device clock, so a changed system time changes which transactions
     * still count as valid.
     */
    private long getEarliestValidCreationTimestamp() {
        // machine time -28 Tage
        return System.currentTimeMillis() - TimeUtils.msFromHours(672L);
    }
}
