/*
 * Hosts the purchase detail screen and reacts to broadcasts about transaction results while it is
 * shown. handleBroadcast reloads the updated transactions from the local database and compares
 * each one by backend ID with the transaction stored through setTransaction. If the shown
 * transaction succeeded, this screen is replaced with TransactionActivity. If another transaction
 * succeeded, a confirmation banner is shown. The Up button either returns to the previous screen
 * or opens the purchases list, depending on a history flag read from the launching intent.
 */
package com.pelvefen.cashtocode.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import com.pelvefen.cashtocode.R;
import com.pelvefen.cashtocode.database.DatabaseAdapter;
import com.pelvefen.cashtocode.database.model.CTCTransaction;
import com.pelvefen.cashtocode.fragment.PurchaseDetailFragment;
import com.pelvefen.cashtocode.util.TrackingHelper;
import com.j256.ormlite.stmt.QueryBuilder;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PurchaseDetailActivity extends AbstractBaseActivity {
	private static final String LOG_TAG = PurchaseDetailActivity.class.getSimpleName();

	private CTCTransaction mTransaction = null;
	/**
	 * True means Up just finishes this screen. TransactionActivity passes false, so Up opens the
	 * purchases list instead.
	 */
	private boolean mHistoryUp = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase_detail);
		// On recreation the fragment manager restores the fragment itself, so adding it again
		// would stack a duplicate in the container.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, new PurchaseDetailFragment()).commit();
		}

		if (getIntent() != null) {
			mHistoryUp = getIntent().getBooleanExtra("EXTRA_HISTORY_UP", true);
		}
	}

	public void setTransaction(CTCTransaction transaction) {
		this.mTransaction = transaction;
	}

	@Override
	protected void handleBroadcast(final Intent intent) {
		ArrayList<String> transactionBackendIds = intent.getStringArrayListExtra("EXTRA_TRANSACTION_BACKEND_ID_ARRAY");
		QueryBuilder<CTCTransaction, Integer> transactionQb = DatabaseAdapter.getInstance().getTransactionDao().queryBuilder();

		List<CTCTransaction> transactionList;
		try {
			// An SQL IN clause on the broadcast's backend IDs, so only the transactions named in
			// the broadcast are loaded.
			transactionQb.where().in("backendId", transactionBackendIds);
			transactionList = transactionQb.query();
		} catch (SQLException e) {
			// On a query failure nothing is redirected, shown or tracked for this broadcast.
			Log.e(LOG_TAG, "Shouldn't happen!", e);
			return;
		}

		for (CTCTransaction transaction : transactionList) {
			if (mTransaction.getBackendId().equals(transaction.getBackendId())) {
				// transaction is the same transaction as this Activity presents
				if ("SUCCESS".equals(transaction.getState())) {
					// this transaction has succeeded, redirect to TransactionActivity
					final Intent newIntent = new Intent(this, TransactionActivity.class);
					// TransactionActivity loads the transaction by this local ID and finishes
					// itself if it receives -1.
					newIntent.putExtra("EXTRA_TRANSACTION_ID", mTransaction.getId());
					newIntent.putExtra("EXTRA_PRODUCT_ID", mTransaction.getProduct().getProductId());
					startActivity(newIntent);
					finish();
				}
			} else {
				// another transaction has a result: show a notification if it succeeded
				if ("SUCCESS".equals(transaction.getState())) {
					Crouton.showText(this, getString(R.string.notification_text, transaction.getProduct().getProductTitle()), Style.CONFIRM);
				}
			}

			// Runs for every loaded transaction, whatever its state or whether it matched,
			// including after finish() was called for the shown one.
			trackTransactionEvent(transaction);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
			case android.R.id.home:
				// Without history, finishing would not lead anywhere useful, so the bought tab of
				// the purchases list is opened before finishing.
				if (mHistoryUp) {
					finish();
				} else {
					final Intent intent = new Intent(getApplicationContext(), PurchasesActivity.class);
					intent.putExtra(PurchasesActivity.EXTRA_SELECTED_TAB, PurchasesActivity.TAB_BOUGHT);
					startActivity(intent);
					finish();
				}
				TrackingHelper.track("action.actionbar.back");

				handled = true;
				break;
			default:
				handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}
}
