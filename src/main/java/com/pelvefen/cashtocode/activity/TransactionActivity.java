/*
 * Success screen for a finished purchase. It shows the voucher code, the purchase and expiry dates
 * and optional redemption instructions, with buttons to view the order, reorder the same product
 * or return to the shop. Views are looked up once in onCreate. onResume re-reads the intent, loads
 * the transaction from the database and rebinds every view and listener, so a return to the screen
 * shows current data. The transaction and product IDs arrive as intent extras, as
 * PurchaseDetailActivity sends them.
 */
package com.pelvefen.cashtocode.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvefen.cashtocode.R;
import com.pelvefen.cashtocode.database.DatabaseAdapter;
import com.pelvefen.cashtocode.database.model.CTCProduct;
import com.pelvefen.cashtocode.database.model.CTCTransaction;
import com.pelvefen.cashtocode.util.AndroidUtils;
import com.pelvefen.cashtocode.util.StringUtils;
import com.pelvefen.cashtocode.util.TimeUtils;
import com.pelvefen.cashtocode.util.TrackingHelper;
import com.pelvefen.cashtocode.widget.RedeemableCodeView;

import java.util.List;

public class TransactionActivity extends AbstractBaseActivity {
	/**
	 * Local database ID used to load the transaction. A value of -1 makes onResume finish the
	 * screen.
	 */
	private int mTransactionId;
	/**
	 * Local product ID for the same-order button. A value of -1 starts a lookup by backend ID and
	 * hides the button if that lookup finds nothing.
	 */
	private int mProductId;

	private RedeemableCodeView mRedeemableCodeView;
	private TextView mDate;
	private TextView mHowTo;
	private Button mShowOrder;
	private Button mSameOrder;
	private Button mNewOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transaction);
		getSupportActionBar().hide();

		// The code view is built in code and appended to its container instead of being declared
		// in the layout.
		mRedeemableCodeView = new RedeemableCodeView(this, null);
		((LinearLayout) findViewById(R.id.transaction_redeemable_code_container)).addView(mRedeemableCodeView);

		mDate = (TextView) findViewById(R.id.transaction_date);
		mHowTo = (TextView) findViewById(R.id.transaction_how);
		mShowOrder = (Button) findViewById(R.id.transaction_my_orders);
		mSameOrder = (Button) findViewById(R.id.transaction_same_order);
		mNewOrder = (Button) findViewById(R.id.transaction_new_order);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// load arguments
		if (getIntent() != null) {
			if (getIntent().hasExtra("EXTRA_TRANSACTION_ID")) {
				mTransactionId = getIntent().getIntExtra("EXTRA_TRANSACTION_ID", -1);
			}
			if (getIntent().hasExtra("EXTRA_PRODUCT_ID")) {
				mProductId = getIntent().getIntExtra("EXTRA_PRODUCT_ID", -1);
			}
		}
		if (mTransactionId == -1) {
			finish();
			return;
		}

		final CTCTransaction transaction = DatabaseAdapter.getInstance().getTransactionDao().queryForId(mTransactionId);
		TrackingHelper.track("screen.success", "transaction.id", transaction.getBackendId());
		if (mProductId == -1) {
			// Finds products whose backendId equals the transaction product's ID and takes the
			// first row's local ID. If no row is found, the ID stays -1 and the same-order button
			// is hidden below.
			List<CTCProduct> products = DatabaseAdapter.getInstance().getProductDao().queryForEq("backendId", transaction.getProduct().getProductId());
			if (products != null && !products.isEmpty()) {
				mProductId = products.get(0).getId();
			}
		}

		mRedeemableCodeView.setRedeemableCode(transaction.getProduct());
		mRedeemableCodeView.setCode(transaction.getVoucher().getCode());
		mRedeemableCodeView.setOnShareClickListener(new RedeemableCodeView.OnShareClickListener() {
			@Override
			public void onShareClick() {
				// Only records an analytics event tagged with the transaction's backend ID.
				TrackingHelper.track("action.success.share", "transaction.id", transaction.getBackendId());
			}
		});
		// One line: the purchased-at label and formatted purchase date, a " | " separator, then
		// the valid-until label and formatted expiry date.
		mDate.setText(getString(R.string.purchased_at) + " " + TimeUtils.convertToDateString(transaction.getInvoice().getPurchasedAt(), this) + " | " + getString(R.string.valid_until) + " " + TimeUtils.convertToDateString(transaction.getVoucher().getValidUntil(), this));

		final String instruction = StringUtils.getInstructions(transaction.getProduct());
		// With no instructions the link is hidden, so no empty dialog can be opened.
		if (!StringUtils.isEmpty(instruction)) {
			mHowTo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					AndroidUtils.getInstructionDialog(TransactionActivity.this, instruction).show();
					TrackingHelper.track("action.success.instructions", "transaction.id", transaction.getBackendId());
				}
			});
			mHowTo.setVisibility(View.VISIBLE);
		} else {
			mHowTo.setVisibility(View.GONE);
		}
		mShowOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final Intent intent = new Intent(TransactionActivity.this, PurchaseDetailActivity.class);
				intent.putExtra("EXTRA_TRANSACTION_ID", mTransactionId);
				// False makes Up in PurchaseDetailActivity open the purchases list rather than
				// return to this screen, which finishes right after.
				intent.putExtra("EXTRA_HISTORY_UP", false);
				startActivity(intent);
				finish();
			}
		});

		mNewOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final Intent intent = new Intent(TransactionActivity.this, ShopActivity.class);
				// CLEAR_TOP with NEW_TASK brings an existing ShopActivity forward and removes the
				// activities above it, so the back stack ends at the shop.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
		if (mProductId == -1) {
			mSameOrder.setVisibility(View.GONE);
		} else {
			mSameOrder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					final Intent intent = new Intent(TransactionActivity.this, ProductActivity.class);
					// mProductId is read when the button is clicked, so it holds the value
					// resolved in the latest onResume.
					intent.putExtra("EXTRA_PRODUCT_ID", mProductId);
					if (transaction.getProduct() != null)
						intent.putExtra("EXTRA_PRODUCT_NAME", transaction.getProduct().getProductTitle());
					startActivity(intent);
					finish();
				}
			});
			mSameOrder.setVisibility(View.VISIBLE);
		}
	}
}
