/*
 * Backs a list of point-of-sale cards, one POSCardView per POS, in one of two modes. In browse
 * mode each card expands and collapses, and the adapter remembers each position's state so
 * recycled views come back as the user left them. In payment mode cards do not expand, and a tap
 * hands the POS and its position to the hosting ChoosePOSActivity. setCurrentLocation writes each
 * POS's distance text and redraws the list, and each card's route button opens a maps view from
 * the current location to that POS.
 */
package com.pelvefen.cashtocode.database.adapter;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.pelvefen.cashtocode.R;
import com.pelvefen.cashtocode.activity.ChoosePOSActivity;
import com.pelvefen.cashtocode.contentful.POS;
import com.pelvefen.cashtocode.widget.POSCardView;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class POSListViewAdapter extends ArrayAdapter<POS> {
	public static final String LOG_TAG = POSListViewAdapter.class.getSimpleName();
	private final Context mContext;
	private List<POS> mValues = null;
	/**
	 * One flag per position, sized from the list given to the constructor; true means the card at
	 * that position is expanded.
	 */
	private boolean[] mOpenViews;
	private LatLng mCurrentLocation;
    private boolean mPaymentMode;

	static class ViewHolder {
		POSCardView mPOSCardView;
	}

	public POSListViewAdapter(final Context context,
                              final int resource,
                              final List<POS> objects) {
		super(context, resource, objects);
		mContext = context;
		mValues = objects;
		mOpenViews = new boolean[objects.size()];
	}

	/**
	 * Writes the distance into each POS object itself. With a location, the straight-line distance
	 * in metres is rounded to a whole number, so 1234.6 becomes "1235". With no location, every
	 * POS gets a question mark followed by the metre string.
	 */
	private void calculateDistances() {
		for (final POS pos : mValues) {
			if (mCurrentLocation != null) {
				final float result[] = new float[1];
				Location.distanceBetween(mCurrentLocation.latitude, mCurrentLocation.longitude,
						pos.getLocation().getLat(), pos.getLocation().getLon(), result);
				pos.setDistance(String.valueOf(Math.round(result[0])));
			} else {
				pos.setDistance("? " + getContext().getString(R.string.meter));
			}
		}
	}

	@Override
	public View getView(final int position,
                        View rootView,
                        final ViewGroup parent) {

		ViewHolder holder;

		final LayoutInflater inflater = LayoutInflater.from(getContext());

		if (rootView == null) {

			rootView = inflater.inflate(R.layout.view_card_pos, parent, false);

			holder = new ViewHolder();
			// The inflated layout root is itself the POSCardView, so the cast takes the root
			// rather than a child view.
			holder.mPOSCardView = (POSCardView) rootView;
            rootView.setTag(holder);
        }
        else {
            holder = (ViewHolder) rootView.getTag();
        }

        // Set action for calculating route to the pos
        holder.mPOSCardView.setCalcRouteOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The URL is built when the user taps, from mValues and the location held at that
                // moment, so a location set later is still used. With no location the start
                // address is left empty. Any exception, such as no app handling the view intent,
                // is only logged and the tap does nothing.
                try {
                    String uri = null;
                    if (mCurrentLocation != null) {
                        uri = "http://maps.google.com/maps?saddr=" + mCurrentLocation.latitude + ","
                                + mCurrentLocation.longitude + "&daddr="
                                + mValues.get(position).getLocation().getLat() + ","
                                + mValues.get(position).getLocation().getLon();
                    } else {
                        uri = "http://maps.google.com/maps?saddr=&daddr="
                                + mValues.get(position).getLocation().getLat() + ","
                                + mValues.get(position).getLocation().getLon();
                    }
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    getContext().startActivity(intent);
                } catch (final Exception e) {
                    Log.e(LOG_TAG, e.getMessage(), e);
                }
            }
        });

        final POS pos = mValues.get(position);
        holder.mPOSCardView.setPointOfSale(pos);

        // The mode is read on every bind. switchToPaymentMode does not notify the list, so cards
        // already on screen keep their old behaviour until they are bound again.
        if (isPaymentMode()) {

            // Disable expandable view
            holder.mPOSCardView.setExpandable(false);

            // Set tap handler
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    showCode(pos, position);
                }
            });

        } else {

            holder.mPOSCardView.setOnStateChangedListener(new POSCardView.OnStateChangedListener() {
                @Override
                public void onStateChanged(final boolean expanded) {
                    mOpenViews[position] = expanded;
                }
            });

            // Restores the remembered state, because a recycled card may still be expanded from
            // another position.
            if (mOpenViews[position])
                holder.mPOSCardView.expand();
            else
                holder.mPOSCardView.collapse();
        }

        return rootView;
    }

	/**
	 * Sets the current location and recalculates the distances.
	 * @param location the current location
	 */
	public void setCurrentLocation(final LatLng location) {
		mCurrentLocation = location;
		calculateDistances();
		notifyDataSetChanged();
	}

    /**
     * Switch to payment mode: UI will be different, rather than expandable POS views.
     * Tapping the POS will perform the payment.
     */
    public void switchToPaymentMode() {
        mPaymentMode = true;
    }

    /**
     * Checks whether we are in payment mode or not.
     * @return {@code true} if in payment mode, else {@code false}.
     */
    public boolean isPaymentMode() {
        return mPaymentMode;
    }

    private void showCode(final POS pos, final int position) {
        // Taps do nothing unless the adapter was built with a ChoosePOSActivity as its context.
        if (mContext instanceof ChoosePOSActivity) {
            ((ChoosePOSActivity)mContext).showCode(pos, position);
        }
    }
}
