/*
 * Shows one product as a card with its icon, brand title, price text, an optional struck-through
 * recommended price, the formatted price, the title and an extended area that can be opened or
 * closed. setProduct fills the views through initView and setDescription and then applies the
 * caller's expanded state. The open/close arrow becomes toggleable only when the product has a
 * description. The brand title is state shared by setProduct and both setBrandTitle overloads, and
 * a flag records whether the title came from the product, so a title set by the caller survives
 * later products.
 */
package com.pelvefen.cashtocode.widget;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvefen.cashtocode.R;
import com.pelvefen.cashtocode.database.DatabaseAdapter;
import com.pelvefen.cashtocode.database.model.CTCBrand;
import com.pelvefen.cashtocode.database.model.CTCProduct;
import com.pelvefen.cashtocode.util.ImageCache;
import com.pelvefen.cashtocode.util.NumberUtils;
import com.pelvefen.cashtocode.util.StringUtils;
import com.pelvefen.cashtocode.util.TrackingHelper;

/**
 * Widget to show the product data for product card
 */
public class ProductCardLayout extends FrameLayout {

    /**
     * Extra info area that expand makes VISIBLE and collapse makes GONE.
     */
    private LinearLayout mExtendedInfo;

    private View mGradientLine;

    private ImageView mOpenCloseCard;

    private CTCProduct mProduct;

    /**
     * Only expand and collapse write this, and the arrow click reads it to choose which of the two
     * to call.
     */
    private boolean mExpanded = false;
    private boolean mToggleable = false;

    /**
     * setDescription sets this during initView, and setProduct reads it right afterwards, so a
     * product with no description never gets a toggleable arrow.
     */
    private boolean mHasDescription = false;

    private String mBrandTitle = null;
    // True while mBrandTitle was taken from the product, which a later product replaces.
    private boolean mBrandTitleFromProduct = false;

    public ProductCardLayout(Context context) {
        super(context);
        inflate(context);
    }

    /**
     * Builds a collapsed card without a toggle through setProduct(product, false, false), even
     * when the product has a description.
     */
    public ProductCardLayout(Context context, CTCProduct product) {
        super(context);
        inflate(context);
        setProduct(product, false, false);
    }

    private void inflate(Context context) {
        inflate(context, R.layout.product_card_layout, this);
        mOpenCloseCard = (ImageView) findViewById(R.id.product_card_open_close);
        mGradientLine = findViewById(R.id.horizontal_gradient_line);
        mExtendedInfo = (LinearLayout) findViewById(R.id.product_card_extended);
        // Runs with the field defaults, so a fresh card starts collapsed with the arrow hidden
        // until setProduct changes that.
        setToggleable(mToggleable);
        if (mExpanded) {
            expand();
        } else {
            collapse();
        }
    }

    private void setToggleable(boolean toggleable) {
        mToggleable = toggleable;
        // A false value only hides the arrow, and a listener attached by an earlier true call
        // stays on the hidden view.
        if (toggleable) {
            mOpenCloseCard.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mExpanded) {
                        collapse();
                    } else {
                        // Only expanding is tracked, with the product's backend id, and collapsing
                        // sends no event.
                        TrackingHelper.track("action.product.expand", "product.id", mProduct.getBackendId());
                        expand();
                    }
                }
            });

            mOpenCloseCard.setVisibility(VISIBLE);
        } else {
            mOpenCloseCard.setVisibility(GONE);
        }
    }

    public void setProduct(CTCProduct product, boolean isExpanded, boolean isToggleable) {
        this.mProduct = product;
        initView();
        // This overrides the expand or collapse that setDescription just applied, so the caller's
        // isExpanded wins. For example, setProduct(p, false, true) on a product with a description
        // first expands in setDescription, then collapses here, and the arrow is shown because
        // mHasDescription is true.
        if (isExpanded) {
            expand();
        } else {
            collapse();
        }
        setToggleable(isToggleable && mHasDescription);
    }

    /**
     * Use this method to change brand title shown on view
     *
     * @param brandTitle
     */
    public void setBrandTitle(String brandTitle) {
        // Marks the title as chosen by the caller so initView keeps it for later products. The
        // text view is updated only on the next setProduct or setBrandTitle(int).
        mBrandTitle = brandTitle;
        mBrandTitleFromProduct = false;
    }

    /**
     * Load brand from database if no brand title is set yet and show the brand title
     *
     * @param brandId
     */
    public void setBrandTitle(int brandId) {
        // The database is queried only when no title is set, so an existing title, even one taken
        // from the product, wins over brandId. If the brand row is missing, the current title,
        // possibly null, is shown.
        if (StringUtils.isEmpty(mBrandTitle)) {

            CTCBrand brand = DatabaseAdapter.getInstance().getBrandDao().queryForId(brandId);
            if (brand != null) {
                // The flag is left unchanged, so a title loaded here while the flag is true is
                // replaced by the next product's brand title.
                mBrandTitle = brand.getTitle();
            }

        }

        View titleView = findViewById(R.id.product_card_brand);
        if (titleView != null) {
            ((TextView) titleView).setText(mBrandTitle);
        }
    }

    private void initView() {
        ImageView image = (ImageView) findViewById(R.id.product_card_image);

        // load product icon
        ImageCache.setOrRequestImage(image, mProduct.getIcon());

        // init brand title data
        if (StringUtils.isEmpty(mBrandTitle) || mBrandTitleFromProduct) {
            // This runs when there is no title or the current one came from an earlier product. A
            // non-empty title from setBrandTitle(String) skips it.
            mBrandTitle = mProduct.getBrandTitle();
            mBrandTitleFromProduct = true;
        }
        ((TextView) findViewById(R.id.product_card_brand)).setText(mBrandTitle);

        // A missing price object or price text leaves the extra field blank instead of keeping a
        // previous product's text.
        if (mProduct.getPrice() != null) {
            ((TextView) findViewById(R.id.product_card_extra)).setText(mProduct.getPrice().getPriceText() != null ? mProduct.getPrice().getPriceText() : "");
        } else {
            ((TextView) findViewById(R.id.product_card_extra)).setText("");
        }

        TextView discount = (TextView) findViewById(R.id.product_card_discount);
        if (mProduct.showUvp()) {
            discount.setVisibility(View.VISIBLE);
            // The strike-through flag is OR-ed in and is never cleared on this view.
            discount.setPaintFlags(discount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            discount.setText(NumberUtils.getFormattedPrice(mProduct.getUvp(), mProduct.getCurrency()));
        } else {
            // INVISIBLE rather than GONE keeps the discount's space in the layout.
            discount.setVisibility(View.INVISIBLE);
        }

        ((TextView) findViewById(R.id.product_card_price)).setText(NumberUtils.getFormattedPrice(mProduct));
        ((TextView) findViewById(R.id.product_card_title)).setText(mProduct.getTitle());
        setDescription();
    }

    private void setDescription() {
        String description = CTCProduct.getCompleteDescription(mProduct.getDescription1(),
                mProduct.getDescription2());

        if (!StringUtils.isEmpty(description)) {
            ((TextView) findViewById(R.id.product_card_description)).setText(description);
            // Expands here so a product with a description defaults to open, and setProduct then
            // applies its own expanded state. The description text view is written only in this
            // branch.
            expand();
            mHasDescription = true;
        } else {
            collapse();
            mHasDescription = false;
        }
    }

    private void expand() {
        mOpenCloseCard.setImageResource(R.drawable.icn_arrow_up);
        mGradientLine.setVisibility(View.VISIBLE);
        mExpanded = true;

        mExtendedInfo.setVisibility(View.VISIBLE);
    }

    private void collapse() {
        mOpenCloseCard.setImageResource(R.drawable.icn_arrow_down);
        mGradientLine.setVisibility(View.GONE);
        mExpanded = false;

        mExtendedInfo.setVisibility(View.GONE);
    }
}
