/*
 * Binds CTCProduct rows to product cards and caches each card's child views in a ViewHolder on the
 * view's tag. setData replaces the backing list and redraws. Each bind fills the title and brand,
 * shows prices only when the product's price is valid, and hands the icon to ImageCache.
 */
package com.pelvefen.cashtocode.database.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvefen.cashtocode.R;
import com.pelvefen.cashtocode.database.model.CTCProduct;
import com.pelvefen.cashtocode.util.ImageCache;
import com.pelvefen.cashtocode.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter providing the products card views for the offer lists and the search results.
 *
 */
public class ProductsAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    /**
     * Starts empty, so getCount is 0 before any setData call. setData keeps the caller's list
     * rather than a copy.
     */
    private List<CTCProduct> mData = new ArrayList<>();
    private final Context mContext;

    public ProductsAdapter(final Context context) {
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
        // The id is only the position, so ids do not stay with a product when the data changes.
        return position;
    }

    public void setData(final List<CTCProduct> data) {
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
                        View convertView,
                        final ViewGroup parent) {

        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.product_card_layout_transaction, parent, false);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        // A recycled view already carries its holder, so the findViewById lookups run only once
        // per inflated view.
        if (holder == null) {
            holder = new ViewHolder();
            holder.brand = (TextView) convertView.findViewById(R.id.product_card_brand);
            holder.title = (TextView) convertView.findViewById(R.id.product_card_title);
            holder.discount = (TextView) convertView.findViewById(R.id.product_card_discount);
            holder.extra = (TextView) convertView.findViewById(R.id.product_card_extra);
            holder.price = (TextView) convertView.findViewById(R.id.product_card_price);
            holder.icon = (ImageView) convertView.findViewById(R.id.product_card_image);

            convertView.setTag(holder);
        }

        final CTCProduct item = (CTCProduct) getItem(position);
        holder.title.setText(item.getTitle());
        holder.brand.setText(item.getBrandTitle());

        // Every branch sets the discount visibility and both price texts, because a recycled card
        // may still show the values of another product.
        if (item.isPriceValid()) {
            // If we have a valid UVP (maybe 0) then show the strike through old price
            if (item.showUvp()) {
                holder.discount.setVisibility(View.VISIBLE);
                // ORs in the strike-through flag, so any other paint flags on the view stay set.
                holder.discount.setPaintFlags(holder.discount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                // Special formatting according to the representation
                holder.discount.setText(NumberUtils.getFormattedPrice(item.getUvp(), item.getCurrency()));
            } else {
                // INVISIBLE rather than GONE keeps the space, so the card layout does not shift
                // from one product to the next.
                holder.discount.setVisibility(View.INVISIBLE);
            }
            holder.extra.setText(item.getPrice().getPriceText());
            holder.price.setText(NumberUtils.getFormattedPrice(item));
        } else {
            // Without a valid price, the old-price line is hidden and both price texts are
            // cleared.
            holder.discount.setVisibility(View.INVISIBLE);
            holder.extra.setText("");
            holder.price.setText("");
        }

        ImageCache.setOrRequestImage(holder.icon, item.getIcon());
        return convertView;
    }

    private class ViewHolder {
        protected TextView brand;
        protected TextView title;
        protected TextView discount;
        protected TextView extra;
        protected TextView price;
        protected ImageView icon;
    }
}
