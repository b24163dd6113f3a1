/*
 * Follow-up screen for a manual transaction, loaded by database id from the intent. It offers
 * three actions: open purchases on the pending tab, return to the shop, or mark the transaction
 * ABORTED in the database and close. When the transaction is found, the screen view is tracked
 * with its backend id.
 */
package com.pelvefen.cashtocode.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.pelvefen.cashtocode.R;
import com.pelvefen.cashtocode.database.DatabaseAdapter;
import com.pelvefen.cashtocode.database.model.CTCTransaction;
import com.pelvefen.cashtocode.util.TrackingHelper;

/**
 * Shows some more information to the manual transactions from the added payment partner.
 */
public class ManualTransactionActivity extends AbstractBaseActivity {

    private static final String LOG_TAG = ManualTransactionActivity.class.getSimpleName();
    private Button mShowOrder;
    private Button mNewOrder;
    private Button mCancel;

    private CTCTransaction mTransaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_transaction);

        mShowOrder = (Button) findViewById(R.id.manual_transaction_show_order);
        mNewOrder = (Button) findViewById(R.id.manual_transaction_new_order);
        mCancel = (Button) findViewById(R.id.manual_transaction_cancel);

        // When the extra is missing, the id is -1. An id with no row leaves mTransaction null, and
        // both the cancel handler and the tracking check for that.
        mTransaction = DatabaseAdapter.getInstance().getTransactionDao()
                .queryForId(getIntent().getIntExtra("EXTRA_TRANSACTION_ID", -1));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listeners are set again on every resume, and each one uses the transaction loaded in
        // onCreate.
        mShowOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show the orders.
                Intent intent = new Intent(getApplicationContext(), PurchasesActivity.class);
                // Set the selected tab to the order screen.
                intent.putExtra(PurchasesActivity.EXTRA_SELECTED_TAB, PurchasesActivity.TAB_PENDING);
                // This screen stays open underneath, so back returns here.
                startActivity(intent);
            }
        });

        mNewOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Return to shop.
                startActivity(new Intent(getApplicationContext(), ShopActivity.class));
            }
        });

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel this order.
                if (mTransaction != null) {
                    // The state is written to the local database at once through the transaction
                    // DAO.
                    mTransaction.setState("ABORTED");
                    DatabaseAdapter.getInstance().getTransactionDao().update(mTransaction);
                }

                // Closes the screen even when no transaction was found.
                finish();
            }
        });

        if (mTransaction != null) {
            TrackingHelper.track("screen.manual",
                    "transaction.id", mTransaction.getBackendId());
        }
    }
}
