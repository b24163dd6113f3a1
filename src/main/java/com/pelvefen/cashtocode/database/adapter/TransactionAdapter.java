/*
 * Binds CTCTransaction rows to the same card layout ProductsAdapter uses, and adds purchase,
 * redemption and pending-order details. Product texts and prices come from the product stored on
 * each transaction, dates are formatted by TimeUtils, and the icon is looked up in the asset table
 * by the product's icon id. The state decides whether the dated block or the pending block is
 * shown. handleTouchOverlays then reads those visibilities to show the matching touch overlay, so
 * it has to run last.
 */
package com.pelvefen.cashtocode.database.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvefen.cashtocode.R;
import com.pelvefen.cashtocode.database.DatabaseAdapter;
import com.pelvefen.cashtocode.database.model.CTCAsset;
import com.pelvefen.cashtocode.database.model.CTCTransaction;
import com.pelvefen.cashtocode.util.ImageCache;
import com.pelvefen.cashtocode.util.NumberUtils;
import com.pelvefen.cashtocode.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter providing the transactions card views for the transactions list.
 *
 */
public class TransactionAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    /**
     * Starts empty, so getCount is 0 before setData. setData keeps the caller's list by reference.
     */
    private List<CTCTransaction> mData = new ArrayList<>();
    private Context mContext;

    public TransactionAdapter(final Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(final int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The id is only the position, so it does not stay with a transaction when the data
        // changes.
        return position;
    }

    public void setData(final List<CTCTransaction> data) {
        // A null list is replaced by an empty one, so getCount and getItem never work on null.
        if (data == null) {
            mData = new ArrayList<>();
        } else {
            mData = data;
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position,
                        View rootView,
                        final ViewGroup parent) {


        final CTCTransaction transaction = (CTCTransaction) getItem(position);

        if (rootView == null) {
            rootView = mLayoutInflater.inflate(R.layout.product_card_layout_transaction, parent, false);
        }

        ViewHolder holder = (ViewHolder) rootView.getTag();

        // The holder is cached on the view's tag, so the nineteen lookups run only once per
        // inflated view.
        if (holder == null) {
            holder = new ViewHolder();
            holder.brand = (TextView) rootView.findViewById(R.id.product_card_brand);
            holder.title = (TextView) rootView.findViewById(R.id.product_card_title);
            holder.discount = (TextView) rootView.findViewById(R.id.product_card_discount);
            holder.extra = (TextView) rootView.findViewById(R.id.product_card_extra);
            holder.price = (TextView) rootView.findViewById(R.id.product_card_price);
            holder.icon = (ImageView) rootView.findViewById(R.id.product_card_image);
            holder.dateInfo = (RelativeLayout) rootView.findViewById(R.id.product_card_purchase_extend);
            holder.inProgress = (RelativeLayout) rootView.findViewById(R.id.product_card_pending_extend);
            holder.redeemedAt = (TextView) rootView.findViewById(R.id.product_card_redeemed_at);
            holder.redeemed = (TextView) rootView.findViewById(R.id.product_card_redeemed);
            holder.purchasedAt = (TextView) rootView.findViewById(R.id.product_card_purchased_at);
            holder.purchased = (TextView) rootView.findViewById(R.id.product_card_purchased);
            holder.activatedAt = (TextView) rootView.findViewById(R.id.product_card_activated_at);
            holder.activated = (TextView) rootView.findViewById(R.id.product_card_activated_date);
            holder.orderNumberText = (TextView) rootView.findViewById(R.id.product_card_order_number_text);
            holder.orderNumber = (TextView) rootView.findViewById(R.id.product_card_order_number);
            holder.normalTouchOverlay = rootView.findViewById(R.id.product_card_overlay);
            holder.purchasedTouchOverlay = rootView.findViewById(R.id.product_card_overlay_purchase_extend);
            holder.pendingTouchOverlay = rootView.findViewById(R.id.product_card_overlay_pending_extend);

            rootView.setTag(holder);

        }

        holder.brand.setText(transaction.getProduct().getBrandTitle());
        holder.title.setText(transaction.getProduct().getProductTitle());

        // There is no price-valid check here: the old price is struck through whenever the
        // product's showUvp is true, and the flag is ORed in so other paint flags stay set.
        if (transaction.getProduct().showUvp()) {
            holder.discount.setVisibility(View.VISIBLE);
            holder.discount.setPaintFlags(holder.discount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            // Special formatting according to the representation
            holder.discount.setText(NumberUtils.getFormattedPrice(
                    transaction.getProduct().getProductUvp(), transaction.getProduct().getProductCurrency()));
        } else {
            // INVISIBLE rather than GONE keeps the space, so the card does not shift from one row
            // to the next.
            holder.discount.setVisibility(View.INVISIBLE);
        }

        holder.extra.setText(transaction.getProduct().getPriceText());
        // The price is formatted from the gross price and the currency stored with the
        // transaction's product.
        holder.price.setText(NumberUtils.getFormattedPrice(transaction.getProduct().getPriceGrossPrice(),
                transaction.getProduct().getProductCurrency()));

        // With no voucher, or a voucher with no redemption date, the redeemed views are hidden.
        if (transaction.getVoucher() != null) {
            if (transaction.getVoucher().getRedeemedAt() == null) {
                holder.redeemedAt.setVisibility(View.GONE);
                holder.redeemed.setVisibility(View.GONE);
            } else {
                holder.redeemedAt.setVisibility(View.VISIBLE);
                holder.redeemed.setVisibility(View.VISIBLE);
                holder.redeemedAt.setText(R.string.redeemed_at);
                // The label and the date are set on every bind, because a recycled card may have
                // hidden or filled them for another row.
                holder.redeemed.setText(TimeUtils.convertToDateString(
                        transaction.getVoucher().getRedeemedAt(), mContext));
            }
        } else {
            holder.redeemedAt.setVisibility(View.GONE);
            holder.redeemed.setVisibility(View.GONE);
        }

        // The purchase date is only written when an invoice exists, and cleared otherwise.
        if (transaction.getInvoice() != null) {
            holder.purchasedAt.setText(R.string.purchased_at);
            holder.purchased.setText(TimeUtils.convertToDateString(
                    transaction.getInvoice().getPurchasedAt(), mContext));
        } else {
            holder.purchased.setText("");
        }

        // The state is compared as a string, so any other value, including null, shows the dated
        // block. Each branch makes exactly one of the two blocks visible.
        if ("IN_PROGRESS".equals(transaction.getState())) {
            holder.dateInfo.setVisibility(View.GONE);
            holder.inProgress.setVisibility(View.VISIBLE);
            // For a pending order, the activation line shows the transaction's creation date, and
            // the order number is the orderId column added in schema version 2.
            holder.activated.setText(TimeUtils.convertToDateString(transaction.getCreationDate(), mContext));
            holder.orderNumber.setText(transaction.getOrderId());
        }
        else {
            holder.dateInfo.setVisibility(View.VISIBLE);
            holder.inProgress.setVisibility(View.GONE);
        }

        // A product with no icon id skips the query and hides the icon.
        if (transaction.getProduct().getProductIcon() != null) {
            // Queries the assets whose backendId equals the product's icon id on every bind. The
            // first match is drawn, and no match leaves the icon invisible.
            final List<CTCAsset> assetList = DatabaseAdapter.getInstance().getAssetDao().queryForEq(
                    "backendId", transaction.getProduct().getProductIcon());
            if (assetList != null && !assetList.isEmpty()) {
                ImageCache.setOrRequestImage(holder.icon, assetList.get(0));
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                holder.icon.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.icon.setVisibility(View.INVISIBLE);
        }

        // Must come after the state branch, because it reads the block visibilities set above.
        handleTouchOverlays(holder);

        return rootView;
    }

    /**
     * Chooses one of three overlays from which detail block is visible. The dated block comes
     * first, then the pending block, and otherwise the plain overlay. The other two overlays are
     * set to GONE, so only one touch area responds.
     */
    private void handleTouchOverlays(final ViewHolder holder) {

        // show active touch response field

        if (holder.dateInfo.getVisibility() == View.VISIBLE) {
            holder.normalTouchOverlay.setVisibility(View.GONE);
            holder.pendingTouchOverlay.setVisibility(View.GONE);
            holder.purchasedTouchOverlay.setVisibility(View.VISIBLE);
        }
        else if (holder.inProgress.getVisibility() == View.VISIBLE) {
            holder.normalTouchOverlay.setVisibility(View.GONE);
            holder.purchasedTouchOverlay.setVisibility(View.GONE);
            holder.pendingTouchOverlay.setVisibility(View.VISIBLE);
        }
        else {
            holder.normalTouchOverlay.setVisibility(View.VISIBLE);
            holder.purchasedTouchOverlay.setVisibility(View.GONE);
            holder.pendingTouchOverlay.setVisibility(View.GONE);
        }
    }

    private class ViewHolder {
        protected TextView brand;
        protected TextView title;
        protected TextView discount;
        protected TextView extra;
        protected TextView price;
        protected ImageView icon;
        /**
         * Container for the purchase and redemption dates, shown when the transaction is not
         * pending.
         */
        protected RelativeLayout dateInfo;
        /**
         * Container for the pending details: the activation date and the order number.
         */
        protected RelativeLayout inProgress;
        protected TextView redeemedAt;
        protected TextView redeemed;
        protected TextView purchasedAt;
        protected TextView purchased;
        protected TextView activatedAt;
        protected TextView activated;
        protected TextView orderNumberText;
        protected TextView orderNumber;
        /**
         * One overlay per card variant. handleTouchOverlays keeps exactly one of the three
         * visible.
         */
        protected View normalTouchOverlay;
        protected View purchasedTouchOverlay;
        protected View pendingTouchOverlay;
    }
}
