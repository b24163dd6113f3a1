/*
 * Fills an inflated invoice layout from a transaction: setInvoice copies the invoice number,
 * dates, product title and prices into its text views, formatting money with the invoice's
 * currency, and shows a tax row only when the invoice carries tax data. A transaction without an
 * invoice leaves every view as it was.
 */
package com.pelvefen.cashtocode.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvefen.cashtocode.R;
import com.pelvefen.cashtocode.database.model.CTCTransaction;
import com.pelvefen.cashtocode.util.NumberUtils;
import com.pelvefen.cashtocode.util.TimeUtils;

public class InvoiceView extends FrameLayout {

    private TextView mNumber;
    private TextView mInvoiceDate;
    private TextView mDeliveryDate;
    private TextView mProductName;
    private TextView mProductPrice;
    /**
     * Kept so the whole tax row can be hidden or shown as one unit.
     */
    private final LinearLayout mTaxLayout;
    private TextView mTaxProcent;
    private TextView mTaxPrice;
    private TextView mTotal;

    public InvoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.invoice_view, this);

        mNumber = (TextView) view.findViewById(R.id.purchase_number_text);
        mInvoiceDate = (TextView) view.findViewById(R.id.purchase_invoice_date_text);
        mDeliveryDate = (TextView) view.findViewById(R.id.purchase_delivery_date_text);
        mProductName = (TextView) view.findViewById(R.id.purchase_product_name);
        mProductPrice = (TextView) view.findViewById(R.id.purchase_product_price);
        mTaxLayout = (LinearLayout) view.findViewById(R.id.invoice_second_linear_layout);
        mTaxProcent = (TextView) view.findViewById(R.id.purchase_tax_procent);
        mTaxPrice = (TextView) view.findViewById(R.id.purchase_tax_price);
        mTotal = (TextView) view.findViewById(R.id.purchase_total_sum);
    }

    public void setInvoice(CTCTransaction transaction) {
        // Without an invoice the method changes no view, so values from an earlier call stay on
        // screen.
        if (transaction.getInvoice() != null) {
            // This one currency from the invoice is used for every price shown, including the
            // product's own price.
            String currency = transaction.getInvoice().getCurrency();
            mNumber.setText(transaction.getInvoice().getInvoiceNumber());
            mInvoiceDate.setText(TimeUtils.convertToDateString(transaction.getInvoice().getPurchasedAt(), getContext()));
            mDeliveryDate.setText(TimeUtils.convertToDateString(transaction.getInvoice().getPurchasedAt(), getContext()));
            mProductName.setText(transaction.getProduct().getProductTitle());
            mProductPrice.setText(NumberUtils.getFormattedPrice(transaction.getProduct().getPriceGrossPrice(), currency));
            // The tax row is hidden only when both amount and rate are zero; if either is nonzero
            // it is shown, e.g. a rate of 19 becomes the text "19%".
            if (transaction.getInvoice().getTaxAmount() == 0 && transaction.getInvoice().getTaxRate() == 0) {
                mTaxLayout.setVisibility(View.GONE);
            } else {
                mTaxLayout.setVisibility(View.VISIBLE);
                mTaxProcent.setText(transaction.getInvoice().getTaxRate() + "%");
                mTaxPrice.setText(NumberUtils.getFormattedPrice(transaction.getInvoice().getTaxAmount(), currency));
            }
            // The total shows the product's gross price.
            mTotal.setText(NumberUtils.getFormattedPrice(transaction.getProduct().getPriceGrossPrice(), currency));
        }

    }
}
