/*
 * Feeds a list view from a list of brands. setData swaps the list and notifies the view, and
 * getView fills a new or recycled brands_row with the brand's title, subline and icon. Each row
 * keeps its child views in a ViewHolder tag, so findViewById runs only once per inflated row.
 * Icons go through ImageCache.setOrRequestImage.
 */
package com.pelvefen.cashtocode.database.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvefen.cashtocode.R;
import com.pelvefen.cashtocode.database.model.CTCBrand;
import com.pelvefen.cashtocode.util.ImageCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter providing the brand rows (icon, title and subline) of a brand list.
 */
public class BrandsAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    /**
     * Never null: both the initial value and setData guarantee a list.
     */
    private List<CTCBrand> mData = new ArrayList<>();

    public BrandsAdapter(final Context context) {
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(final int position) {
        // A position outside the list throws from List.get.
        return mData.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The position doubles as the ID; the list click listeners use it as the index.
        return position;
    }

    /**
     * Null is turned into an empty list. A non-null list is kept by reference.
     */
    public void setData(final List<CTCBrand> data) {
        if (data == null) {
            mData = new ArrayList<>();
        } else {
            // Changes the caller later makes to this list appear only after notifyDataSetChanged
            // runs again.
            mData = data;
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position,
                        View convertView,
                        final ViewGroup parent) {

        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.brands_row, parent, false);
        }

        // A recycled row already carries its holder; a freshly inflated row has no tag yet.
        ViewHolder holder = (ViewHolder) convertView.getTag();

        if (holder == null) {
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.brands_row_image);
            holder.title = (TextView) convertView.findViewById(R.id.brands_row_title);
            holder.subline = (TextView) convertView.findViewById(R.id.brands_row_subline);

            convertView.setTag(holder);
        }

        final CTCBrand item = (CTCBrand) getItem(position);
        holder.title.setText(item.getTitle());
        holder.subline.setText(item.getSubline());
        // Called on every bind, recycled rows included, with the current brand's icon.
        ImageCache.setOrRequestImage(holder.icon, item.getIcon());

        return convertView;
    }

    /**
     * Holds only the three view references of one row, found once when the row is first bound.
     */
    private class ViewHolder {
        protected ImageView icon;
        protected TextView title;
        protected TextView subline;
    }
}
