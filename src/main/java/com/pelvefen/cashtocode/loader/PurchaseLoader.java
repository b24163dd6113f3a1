/*
 * Queries the transactions shown in a purchases list, choosing the query by a filter code. The
 * redeemed and unredeemed views join the voucher table and keep successful transactions whose
 * voucher has the matching state. SOMETHING_BOUGHT keeps all successful transactions, and the
 * pending filter keeps those in progress. A SQL failure yields an empty list.
 */
package com.pelvefen.cashtocode.loader;

import android.content.Context;
import android.util.Log;

import com.pelvefen.cashtocode.activity.PurchasesActivity;
import com.pelvefen.cashtocode.database.DatabaseAdapter;
import com.pelvefen.cashtocode.database.model.CTCBase;
import com.pelvefen.cashtocode.database.model.CTCTransaction;
import com.pelvefen.cashtocode.database.model.CTCVoucher;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PurchaseLoader extends AbstractBaseLoader {

    private static final String LOG_TAG = PurchaseLoader.class.getSimpleName();

    /**
     * Filter code that selects every successful transaction, whatever its voucher state.
     */
    public static final int SOMETHING_BOUGHT = -1;
    private final Context mContext;
    private final int mFilter;

    public PurchaseLoader(Context context, int filter) {
        super(context);
        mContext = context;
        mFilter = filter;
    }

    @Override
    public List<? extends CTCBase> loadInBackground() {
        RuntimeExceptionDao<CTCTransaction, Integer> transactionDao = DatabaseAdapter.getInstance().getTransactionDao();
        RuntimeExceptionDao<CTCVoucher, Integer> voucherDao = DatabaseAdapter.getInstance().getVoucherDao();
        QueryBuilder<CTCTransaction, Integer> transactionQueryBuilder = transactionDao.queryBuilder();
        QueryBuilder<CTCVoucher, Integer> voucherQueryBuilder = voucherDao.queryBuilder();
        List<CTCTransaction> purchases = new ArrayList<>();
        try {
            // The default label sits in the middle, but Java still takes it only when no other
            // case matches, so any filter code other than the three named ones gives the
            // unredeemed list.
            switch (mFilter) {
                case PurchasesActivity.EXTRA_FILTER_REDEEMED:
                    voucherQueryBuilder.where().eq("state", "REDEEMED");
                    // Joining the voucher builder applies its state condition together with the
                    // transaction's own state condition, so only successful purchases whose
                    // voucher is redeemed are returned.
                    transactionQueryBuilder.join(voucherQueryBuilder);
                    transactionQueryBuilder.where().eq("state", "SUCCESS");
                    purchases = transactionQueryBuilder.query();
                    break;
                default:
                    voucherQueryBuilder.where().eq("state", "UNREDEEMED");
                    transactionQueryBuilder.join(voucherQueryBuilder);
                    transactionQueryBuilder.where().eq("state", "SUCCESS");
                    purchases = transactionQueryBuilder.query();
                    break;
                case SOMETHING_BOUGHT:
                    transactionQueryBuilder.where().eq("state", "SUCCESS");
                    purchases = transactionQueryBuilder.query();
                    break;
                case PurchasesActivity.EXTRA_FILTER_PENDING:
                    transactionQueryBuilder.where().eq("state", "IN_PROGRESS");
                    purchases = transactionQueryBuilder.query();
                    break;
            }
        } catch (SQLException e) {
            // A SQL failure is logged and yields an empty list.
            Log.e(LOG_TAG, "Purchases query failed.", e);
            purchases = new ArrayList<>();
        }
        return purchases;
    }
}
