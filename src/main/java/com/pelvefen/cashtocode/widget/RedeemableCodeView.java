/*
 * Displays a purchased product's code with its title, brand, prices and image, and lets the user
 * share the code as plain text. setRedeemableCode fills the product fields from a CTCProductCopy
 * and setCode sets the code text. setCodeAsUsed and closeRedeemCode switch the box background and
 * the share button's state. The share message is built at click time from the current text of the
 * title and code views, so it reflects whatever those setters last wrote.
 */
package com.pelvefen.cashtocode.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvefen.cashtocode.R;
import com.pelvefen.cashtocode.database.DatabaseAdapter;
import com.pelvefen.cashtocode.database.model.CTCAsset;
import com.pelvefen.cashtocode.database.model.CTCProductCopy;
import com.pelvefen.cashtocode.util.ImageCache;
import com.pelvefen.cashtocode.util.NumberUtils;

import java.util.List;

/**
 * Custom view to display all data for redeemable code
 */
public class RedeemableCodeView extends FrameLayout {

    private ImageView mShare, mProductImage;

    private LinearLayout mRedeemableCodeLayout;

    private TextView mCode, mBrand, mDiscount, mPrice, mTitle;

    /**
     * Optional: when null, sharing still goes ahead with no callback.
     */
    private OnShareClickListener mListener;

    /**
     * Called from the share click before the chooser opens, and it cannot cancel the share.
     */
    public interface OnShareClickListener {
        public void onShareClick();
    }

    public void setOnShareClickListener(OnShareClickListener listener) {
        mListener = listener;
    }

    public RedeemableCodeView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        View view = inflate(context, R.layout.redeemable_code_view, this);

        mShare = (ImageView) view.findViewById(R.id.redeemable_share);
        mCode = (TextView) view.findViewById(R.id.redeemable_code);
        mTitle = (TextView) view.findViewById(R.id.redeemable_title);
        mBrand = (TextView) view.findViewById(R.id.redeemable_brand);
        mDiscount = (TextView) view.findViewById(R.id.redeemable_discount);
        mPrice = (TextView) view.findViewById(R.id.redeemable_price);
        mProductImage = (ImageView) view.findViewById(R.id.redeemable_image);
        mRedeemableCodeLayout = (LinearLayout) view.findViewById(R.id.redeemable_code_layout);

        mShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onShareClick();
                }
                // create the share intent...
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // The message is the share_intent string, a space, the title, ": " and the code.
                // For a title "Gift Card" and code "ABC" it ends in " Gift Card: ABC".
                sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_intent) + " " + mTitle.getText() + ": " + mCode.getText());
                // let the user select how to share in the android share window
                context.startActivity(Intent.createChooser(sendIntent, "Share via:"));
            }
        });
    }

    /**
     * Fill view with data from copy
     *
     * @param product
     */
    public void setRedeemableCode(CTCProductCopy product) {

        mTitle.setText(product.getProductTitle());

        mBrand.setText(product.getBrandTitle());

        // set uvp and discount only if available - hide it otherwise
        if (product.showUvp()) {
            mDiscount.setVisibility(VISIBLE);
            mDiscount.setPaintFlags(mDiscount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            mDiscount.setText(NumberUtils.getFormattedPrice(product.getProductUvp(), product.getProductCurrency()));
        } else {
            // INVISIBLE keeps the discount's space in the layout, and the strike-through flag set
            // above is never cleared.
            mDiscount.setVisibility(INVISIBLE);
        }
        // Shows the gross price in the copy's product currency.
        mPrice.setText(NumberUtils.getFormattedPrice(product.getPriceGrossPrice(), product.getProductCurrency()));

        // set product image
        if (product.getProductHeader() != null) {
            // Looks up the header asset by backend id and uses only the first match. When the
            // header is null or nothing matches, the image view keeps whatever it showed before.
            List<CTCAsset> assets = DatabaseAdapter.getInstance().getAssetDao().queryForEq("backendId", product.getProductHeader());
            if (!assets.isEmpty()) {
                ImageCache.setOrRequestImage(mProductImage, assets.get(0), true);
            }
        }
    }

    /**
     * Set code to redeemable view
     *
     * @param code
     */
    public void setCode(String code) {
        mCode.setText(code);
    }

    public void setCodeAsUsed(boolean setAsUsed) {
        if (setAsUsed) {
            mRedeemableCodeLayout.setBackgroundResource(R.drawable.box_scratch_closed);
            // setTextIsSelectable exists only from API level 11, so older devices skip it and keep
            // the code's default selectability.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                mCode.setTextIsSelectable(false);
            }
            mShare.setColorFilter(getResources().getColor(R.color.gray));
            // Making the button non-clickable stops the share handler from running, while the gray
            // filter only changes how it looks.
            mShare.setClickable(false);
        } else {
            mRedeemableCodeLayout.setBackgroundResource(R.drawable.box_scratch_open);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                mCode.setTextIsSelectable(true);
            }
            // Null removes the gray tint. Visibility is not changed here, so a button hidden by
            // closeRedeemCode stays hidden.
            mShare.setColorFilter(null);
            mShare.setClickable(true);
        }
    }

    /**
     * Closes redeem code and hides the share button
     */
    public void closeRedeemCode() {
        // Unlike setCodeAsUsed(true), this leaves selectability and the share tint as they were
        // and removes the button from the layout with GONE.
        mRedeemableCodeLayout.setBackgroundResource(R.drawable.box_scratch_closed);
        mShare.setVisibility(GONE);
    }
}
