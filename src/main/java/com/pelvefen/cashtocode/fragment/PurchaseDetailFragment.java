/*
 * Shows one purchase. onResume reads a local transaction id or a backend id from the activity's
 * intent, then starts or restarts a loader that builds a TransactionLoader from those ids. When
 * the loader delivers a transaction, onLoadFinished stores it in mTransaction and setupContent
 * fills the views; a transaction not in state "SUCCESS" triggers a backend pull instead. The click
 * listeners for share, buy again, instructions and the redeem checkbox all read mTransaction when
 * clicked, so they act on the last loaded transaction. The redeem checkbox flips the voucher
 * state, saves it to the local database and queues a backend update.
 */
package com.pelvefen.cashtocode.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvefen.cashtocode.CTCApplication;
import com.pelvefen.cashtocode.R;
import com.pelvefen.cashtocode.activity.ProductActivity;
import com.pelvefen.cashtocode.activity.PurchaseDetailActivity;
import com.pelvefen.cashtocode.backend.BackendController;
import com.pelvefen.cashtocode.backend.BackendRequestFactory;
import com.pelvefen.cashtocode.database.DatabaseAdapter;
import com.pelvefen.cashtocode.database.model.CTCDevice;
import com.pelvefen.cashtocode.database.model.CTCProduct;
import com.pelvefen.cashtocode.database.model.CTCTransaction;
import com.pelvefen.cashtocode.loader.TransactionLoader;
import com.pelvefen.cashtocode.util.AndroidUtils;
import com.pelvefen.cashtocode.util.StringUtils;
import com.pelvefen.cashtocode.util.TimeUtils;
import com.pelvefen.cashtocode.util.TrackingHelper;
import com.pelvefen.cashtocode.widget.InvoiceView;
import com.pelvefen.cashtocode.widget.RedeemableCodeView;

import java.util.List;

public class PurchaseDetailFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<CTCTransaction> {
    private static final String LOG_TAG = PurchaseDetailFragment.class.getSimpleName();

    /**
     * The only loader this fragment runs; onLoadFinished checks the id against it and logs a
     * warning for any other.
     */
    private static final int TRANSACTION_LOADER = 0;

    /**
     * Null until the first load finishes; onLoadFinished assigns it before calling setupContent,
     * which dereferences it at once.
     */
    private CTCTransaction mTransaction;
    /**
     * onResume fills at most one of these two ids from the intent. The other keeps its default (0
     * or null) or whatever an earlier resume stored.
     */
    private int mTransactionId;
    private String mTransactionBackendId;

    /**
     * Chooses the buy-again branch: true shows a dialog that marks the transaction ABORTED, false
     * opens the product screen. showSuccessfulTransaction sets it to false on every successful
     * load.
     */
    private boolean mCancel;
    /**
     * Kept in step with the card by openDescriptionCard and closeDescriptionCard, so the toggle
     * knows which one to call.
     */
    private boolean mIsCardOpen = false;

    private InvoiceView mInvoiceView;
    private RedeemableCodeView mRedeemableCodeView;
    private LinearLayout mRedeemableCodeViewContainer;
    private LinearLayout mCodeUsedOrOrderNumberLayout;
    private LinearLayout mRedeemCodeCheckboxline;

    private ImageView mDivider;
    private ImageView mCodeUsed;
    private ImageView mOpenOrCloseCard;
    private TextView mDescription;
    private TextView mBoughtOn;
    private TextView mHow;
    private TextView mPurchaseDate;
    private TextView mCodeUsedOrOrderNumber;
    private TextView mCodeUsedOrOrderNumberText;
    private Button mBuyProductAgain;

    private TextView mLoadingScreen;
    private LinearLayout mDetailLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_purchase_detail, container, false);
        // Built in code rather than inflated; it must exist before findViews, which adds it to its
        // container.
        mRedeemableCodeView = new RedeemableCodeView(getActivity(), null);
        findViews(rootView);

        mRedeemableCodeView.setOnShareClickListener(new RedeemableCodeView.OnShareClickListener() {
            @Override
            public void onShareClick() {
                // Reads mTransaction at click time, so it tracks whichever transaction was loaded
                // last.
                TrackingHelper.track("action.transaction.share", "transaction.id", mTransaction.getBackendId());
            }
        });

        return rootView;
    }

    private void findViews(View rootView) {
        mInvoiceView = findView(rootView, R.id.fragment_purchase_detail_invoice_view);

        mRedeemableCodeViewContainer = findView(rootView, R.id.fragment_purchase_detail_redeemable_code_container);
        // Runs once per onCreateView, so each new view hierarchy gets the code view created just
        // above.
        mRedeemableCodeViewContainer.addView(mRedeemableCodeView);

        mPurchaseDate = findView(rootView, R.id.fragment_purchase_detail_date);
        mHow = findView(rootView, R.id.fragment_purchase_detail_how);
        mRedeemCodeCheckboxline = findView(rootView, R.id.fragment_purchase_detail_code_used);
        mCodeUsed = findView(rootView, R.id.fragment_purchase_detail_code_used_image);
        mBuyProductAgain = findView(rootView, R.id.fragment_purchase_detail_buy_again);
        mBoughtOn = findView(rootView, R.id.fragment_purchase_detail_bought_on);
        mCodeUsedOrOrderNumberLayout = findView(rootView, R.id.fragment_purchase_used_at_or_ordernumber_layout);
        mCodeUsedOrOrderNumber = findView(rootView, R.id.fragment_purchase_used_at_or_ordernumber);
        mCodeUsedOrOrderNumberText = findView(rootView, R.id.fragment_purchase_used_at_or_ordernumber_text);

        mDescription = findView(rootView, R.id.fragment_purchase_detail_description);
        mOpenOrCloseCard = findView(rootView, R.id.fragment_purchase_detail_open_or_close);
        mDivider = findView(rootView, R.id.fragment_purchase_detail_horizontal_gradient_purchase);

        mLoadingScreen = findView(rootView, R.id.loading_screen);
        mDetailLayout = findView(rootView, R.id.fragment_purchase_detail_layout);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The local int id wins if both extras are present. If neither is present the activity
        // finishes, but the method keeps going and the loader below still starts with the old id
        // values.
        if (getActivity().getIntent() != null) {
            if (getActivity().getIntent().hasExtra("EXTRA_TRANSACTION_ID")) {
                mTransactionId = getActivity().getIntent().getIntExtra("EXTRA_TRANSACTION_ID", -1);
            } else if (getActivity().getIntent().hasExtra("EXTRA_TRANSACTION_BACKEND_ID")) {
                mTransactionBackendId = getActivity().getIntent().getStringExtra("EXTRA_TRANSACTION_BACKEND_ID");
            } else {
                getActivity().finish();
            }
        }

        // Runs on every resume, so the transaction is re-read and setupContent runs again with
        // fresh data.
        startOrRestartLoader();
    }

    /**
     * Precondition: mTransaction is non-null. onLoadFinished only calls this after a non-null
     * load.
     */
    public void setupContent() {
        if (getActivity() instanceof PurchaseDetailActivity) {
            ((PurchaseDetailActivity) getActivity()).setTransaction(mTransaction);
        }
        // A push can open a transaction that is not paid here yet: without invoice and voucher
        // the loading screen stays, and a pull brings the SUCCESS broadcast to the activity.
        if (!"SUCCESS".equals(mTransaction.getState())) {
            BackendController.getInstance().triggerTransactionPull(true);
            return;
        }
        // Everything from here on runs only for a "SUCCESS" transaction.
        TrackingHelper.track("screen.transaction", "transaction.id", mTransaction.getBackendId());
        String instruction = StringUtils.getInstructions(mTransaction.getProduct());
        if (!StringUtils.isEmpty(instruction)) {
            mHow.setVisibility(View.VISIBLE);
            mHow.setOnClickListener(getShowInstructionListener(instruction));
        } else {
            mHow.setVisibility(View.GONE);
        }

        // Looks for a local product whose backendId equals the purchased product's id. With no
        // match, the buy-again button is hidden, so its listener never runs for a product that is
        // missing locally.
        List<CTCProduct> products = DatabaseAdapter.getInstance().getProductDao().queryForEq("backendId", mTransaction.getProduct().getProductId());

        if (products.isEmpty()) {
            mBuyProductAgain.setVisibility(View.GONE);
        } else {
            mBuyProductAgain.setOnClickListener(getBuyAgainListener());
            mBuyProductAgain.setVisibility(View.VISIBLE);
        }

        // The two product description parts are merged into one text; an empty result hides the
        // expand arrow below.
        String description = CTCProduct.getCompleteDescription(mTransaction.getProduct().getProductDescription1(), mTransaction.getProduct().getProductDescription2());

        // always close the description card at this point
        closeDescriptionCard();

        // With no description, the toggle arrow is hidden and a placeholder inside the detail
        // layout is shown in its place.
        if (StringUtils.isEmpty(description)) {
            mOpenOrCloseCard.setVisibility(View.GONE);
            findView(mDetailLayout, R.id.fragment_purchase_detail_placeholder).setVisibility(View.VISIBLE);
        } else {
            mDescription.setText(description);
            mOpenOrCloseCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIsCardOpen) {
                        closeDescriptionCard();
                    } else {
                        openDescriptionCard();
                    }
                }
            });
        }

        // Sets the product on the code view first; showSuccessfulTransaction then sets the code
        // and its used state on the same view.
        mRedeemableCodeView.setRedeemableCode(mTransaction.getProduct());

        showSuccessfulTransaction();

        // Hidden only here, at the end of the success path. The early return for other states
        // leaves it unchanged.
        mLoadingScreen.setVisibility(View.GONE);

    }

    private void openDescriptionCard() {
        mIsCardOpen = true;
        mOpenOrCloseCard.setImageResource(R.drawable.icn_arrow_up);
        mDescription.setVisibility(View.VISIBLE);
        mDivider.setVisibility(View.VISIBLE);
    }

    private void closeDescriptionCard() {
        mIsCardOpen = false;
        mOpenOrCloseCard.setImageResource(R.drawable.icn_arrow_down);
        mDescription.setVisibility(View.GONE);
        mDivider.setVisibility(View.GONE);
    }

    private void startOrRestartLoader() {
        // After the first resume the loader already exists, so later resumes restart it and it
        // reloads with the current ids.
        Loader<CTCTransaction> loader = getLoaderManager().getLoader(TRANSACTION_LOADER);

        if (loader == null) {
            getLoaderManager().initLoader(TRANSACTION_LOADER, null, this);
        } else {
            getLoaderManager().restartLoader(TRANSACTION_LOADER, null, this);
        }
    }

    private void showSuccessfulTransaction() {
        // Expects a SUCCESS transaction to carry both an invoice and a voucher; the lines below
        // dereference them without null checks.
        mBoughtOn.setText(TimeUtils.convertToDateString(mTransaction.getInvoice().getPurchasedAt(), getActivity()));

        mInvoiceView.setInvoice(mTransaction);
        mRedeemableCodeView.setCode(mTransaction.getVoucher().getCode());

        // The result reads as the purchased_at string, the purchase date, " | ", the valid_until
        // string and the voucher's expiry date, all formatted by TimeUtils.
        mPurchaseDate.setText(getString(R.string.purchased_at) + " " + TimeUtils.convertToDateString(mTransaction.getInvoice().getPurchasedAt(), getActivity()) + " | " + getString(R.string.valid_until) + " " + TimeUtils.convertToDateString(mTransaction.getVoucher().getValidUntil(), getActivity()));

        mRedeemCodeCheckboxline.setOnClickListener(getChangeRedeemStateListener());

        // Sets the checkbox image and the code's used look from the voucher state. Any state other
        // than "REDEEMED", including null, shows the code as unused.
        if ("REDEEMED".equals(mTransaction.getVoucher().getState())) {
            mCodeUsed.setImageResource(R.drawable.img_checkbox_active);
            mRedeemableCodeView.setCodeAsUsed(true);
        } else {
            mCodeUsed.setImageResource(R.drawable.img_checkbox_inactive);
            mRedeemableCodeView.setCodeAsUsed(false);
        }

        mCancel = false;

        // A redeemed voucher also shows the redeemed-at row. setRedeemed sets the same checkbox
        // and used state again, so both checks agree.
        if ("REDEEMED".equals(mTransaction.getVoucher().getState())) {
            setRedeemed(mTransaction);
        } else {
            mCodeUsedOrOrderNumberLayout.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener getBuyAgainListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCancel) {
                    // Confirmation dialog: the neutral button only closes it, and the positive
                    // button marks the transaction ABORTED.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getString(R.string.purchase_cancel_title));
                    builder.setMessage(getString(R.string.purchase_cancel_message));
                    builder.setNeutralButton(getString(R.string.cancel), null);
                    builder.setPositiveButton(getString(R.string.ok), new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            mTransaction.setState("ABORTED");
                            // The ABORTED state is written to the local database before the
                            // activity closes.
                            DatabaseAdapter.getInstance().getTransactionDao().update(mTransaction);
                            getActivity().finish();
                        }
                    });
                    builder.show();
                } else {
                    Intent intent = new Intent(getActivity(), ProductActivity.class);
                    // Queries again at click time and opens the first matching product. If the
                    // product is gone by then, the click does nothing.
                    List<CTCProduct> products = DatabaseAdapter.getInstance().getProductDao().queryForEq("backendId", mTransaction.getProduct().getProductId());
                    if (products != null && !products.isEmpty()) {
                        intent.putExtra("EXTRA_PRODUCT_ID", products.get(0).getId());
                        intent.putExtra("EXTRA_PRODUCT_NAME", products.get(0).getTitle());
                        TrackingHelper.track("action.transaction.new", "transaction.id", mTransaction.getBackendId());
                        startActivity(intent);
                    }
                }
            }
        };
    }

    private View.OnClickListener getChangeRedeemStateListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CTCDevice device = DatabaseAdapter.getDevice();
                // A device without a support id triggers a device sync. The voucher update below
                // is still queued, using the device's backend id.
                if (device.getSupportId() == null) {
                    CTCApplication.triggerDeviceSync();
                }
                // Only "REDEEMED", the one state shown as used, switches to "UNREDEEMED". Any
                // other state, including null, switches to redeemed.
                if (!"REDEEMED".equals(mTransaction.getVoucher().getState())) {
                    mCodeUsed.setImageResource(R.drawable.img_checkbox_active);
                    mRedeemableCodeView.setCodeAsUsed(true);
                    mTransaction.getVoucher().setState("REDEEMED");
                    TrackingHelper.track("action.transaction.redeem", "transaction.id", mTransaction.getBackendId());
                } else {
                    mCodeUsed.setImageResource(R.drawable.img_checkbox_inactive);
                    mRedeemableCodeView.setCodeAsUsed(false);
                    mTransaction.getVoucher().setState("UNREDEEMED");
                    TrackingHelper.track("action.transaction.unredeem", "transaction.id", mTransaction.getBackendId());
                }

                // The new voucher state is saved locally, then sent as JSON through the backend
                // queue. The redeemed-at row is not changed here; it updates on the next load.
                DatabaseAdapter.getInstance().getVoucherDao().update(mTransaction.getVoucher());

                CTCApplication.getBackendQueue().add(BackendRequestFactory.getUpdateVoucherState(device.getBackendId(), mTransaction.getVoucher().getBackendId(), mTransaction.getVoucher().getAsJson()));
            }
        };
    }

    private View.OnClickListener getShowInstructionListener(final String instruction) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the dialog and tracking when the fragment is no longer attached to an
                // activity.
                if (PurchaseDetailFragment.this.getActivity() != null) {
                    AndroidUtils.getInstructionDialog(getActivity(), instruction).show();
                    TrackingHelper.track("action.transaction.instructions", "transaction.id", mTransaction.getBackendId());
                }
            }
        };
    }

    /**
     * Shows the redeemed-at row with the voucher's redeemed date, then marks the code and checkbox
     * as used.
     */
    private void setRedeemed(CTCTransaction transaction) {
        mCodeUsedOrOrderNumberLayout.setVisibility(View.VISIBLE);
        mCodeUsedOrOrderNumber.setText(getString(R.string.redeemed_at));
        mCodeUsedOrOrderNumberText.setText(TimeUtils.convertToDateString(transaction.getVoucher().getRedeemedAt(), getActivity()));
        mRedeemableCodeView.setCodeAsUsed(true);
        mCodeUsed.setImageResource(R.drawable.img_checkbox_active);
    }

    @Override
    public Loader<CTCTransaction> onCreateLoader(int id, Bundle args) {
        // Both ids are passed on; the loader gets whichever one onResume set, along with the
        // other's old or default value.
        return new TransactionLoader(getActivity(), mTransactionId, mTransactionBackendId);
    }

    @Override
    public void onLoadFinished(Loader<CTCTransaction> loader, CTCTransaction data) {
        switch (loader.getId()) {
            case TRANSACTION_LOADER:
                // A null result leaves mTransaction as it was and shows the loading screen instead
                // of the details.
                if (data != null) {
                    mTransaction = data;
                    setupContent();
                } else {
                    mLoadingScreen.setVisibility(View.VISIBLE);
                }
                break;
            default:
                Log.w(LOG_TAG, "Loader not recognized: " + loader.getId());
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<CTCTransaction> loader) {

    }
}
