/*
 * Presents a point of sale as a card that expands to show opening hours and a route button, or
 * collapses to hide them. Child views are bound in onFinishInflate, so the card must be inflated
 * from XML before any setter is called. Each setPointOfSale overload fills the texts from its own
 * model and then re-evaluates which opening rows are visible; expand and collapse flip mOpen, swap
 * the toggle buttons and report the new state to the listener, while setExpandable can freeze the
 * card as it is.
 */
package com.pelvefen.cashtocode.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvefen.cashtocode.R;
import com.pelvefen.cashtocode.contentful.POS;
import com.pelvefen.cashtocode.location.PointOfSale;
import com.pelvefen.cashtocode.util.NumberUtils;
import com.pelvefen.cashtocode.util.OpeningDaysHelper;
import com.pelvefen.cashtocode.util.TrackingHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class POSCardView extends RelativeLayout {

    /**
     * Set only by the PointOfSale overload and used for tracking in expand; the POS overload
     * leaves it unchanged.
     */
    private String mPOSId;

    private ImageView mStoreLogo;
    private TextView mStoreName;
    private TextView mStoreStreet;
    private TextView mStorePLZ;
    private TextView mStoreOpen;
    private LinearLayout mOpeningsLayout;
    private TextView mStoreOpeningHours;
    private TextView mStoreDistance;

    private Button mCalcRoute;

    private ImageButton mOpenCard;
    private ImageButton mCloseCard;

    /**
     * Whether the card is expanded; starts false, so the opening hours stay hidden until expand is
     * called.
     */
    private boolean mOpen;
    /**
     * When false, expand and collapse do nothing and both toggle buttons are hidden.
     */
    private boolean mExpandable = true;

    private OnStateChangedListener mOnStateChangedListener;

    public interface OnStateChangedListener {
        void onStateChanged(boolean isOpen);
    }


    public POSCardView(Context context) {
        this(context, null);
    }

    public POSCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public POSCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mStoreLogo = (ImageView) findViewById(R.id.store_logo);
        mStoreName = (TextView) findViewById(R.id.store_name);
        mStoreStreet = (TextView) findViewById(R.id.store_street);
        mStorePLZ = (TextView) findViewById(R.id.store_plz);

        mStoreOpen = (TextView) findViewById(R.id.store_open);

        mOpeningsLayout = (LinearLayout) findViewById(R.id.opening_hours_layout);
        mStoreOpeningHours = (TextView) findViewById(R.id.store_opening_hours);
        mStoreDistance = (TextView) findViewById(R.id.store_distance);

        mCalcRoute = (Button) findViewById(R.id.calc_route);

        mOpenCard = (ImageButton) findViewById(R.id.openCard);
        mCloseCard = (ImageButton) findViewById(R.id.closeCard);
        // The toggle buttons route to expand and collapse, so their clicks are also ignored while
        // the card is not expandable.
        mOpenCard.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expand();
            }
        });
        mCloseCard.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                collapse();
            }
        });
    }

    public void setCalcRouteOnClickListener(OnClickListener onClickListener){
        mCalcRoute.setOnClickListener(onClickListener);
    }

    public void setOnStateChangedListener(OnStateChangedListener onStateChangedListener){
        mOnStateChangedListener = onStateChangedListener;
    }

    public void setPointOfSale(PointOfSale pointOfSale) {
        mPOSId = pointOfSale.getPOSId();
        ImageLoader.getInstance().displayImage(pointOfSale.getIconUrl(), mStoreLogo);
        mStoreName.setText(pointOfSale.getStoreName());
        mStoreStreet.setText(pointOfSale.getStoreStreet());
        mStorePLZ.setText(pointOfSale.getStorePlz());
        mStoreOpen.setText(pointOfSale.getStoreOpening());
        mStoreOpeningHours.setText(pointOfSale.getStoreOpeningHours());
        mStoreDistance.setText(NumberUtils.getAsDistance(pointOfSale.getStoreDistance()));

        // Runs after all texts are set, since it decides visibility from the text just written.
        hideOpeningsIfEmpty();
    }

    public void setPointOfSale(POS pos) {
        ImageLoader.getInstance().displayImage(pos.getIconUrl(), mStoreLogo);
        mStoreName.setText(pos.getTitle());
        mStoreStreet.setText(pos.getAddress());
        // Zip and city share one line, joined by a single space.
        mStorePLZ.setText(pos.getZip() + " " + pos.getCity());

        List<POS.OpeningHours> openingHours = pos.getOpeningHours();
        mStoreOpen.setText(OpeningDaysHelper.getOpenToday(getContext(), openingHours));
        mStoreOpeningHours.setText(OpeningDaysHelper.getOpeningHours(openingHours, "\n"));
        mStoreDistance.setText(NumberUtils.getAsDistance(pos.getDistance()));

        hideOpeningsIfEmpty();
    }

    public void expand() {
        if(mExpandable) {
            mOpen = true;
            mOpenCard.setVisibility(GONE);
            mCloseCard.setVisibility(VISIBLE);

            // Called after mOpen is set true, so the opening hours layout appears whenever its
            // text is not empty.
            hideOpeningsIfEmpty();
            mCalcRoute.setVisibility(VISIBLE);

            // Tracking is skipped when no id was set, e.g. when only the POS overload filled the
            // card.
            if (!TextUtils.isEmpty(mPOSId)) {
                TrackingHelper.track("action.pos.expand", "pos.id", mPOSId);
            }

            notifyOnStateChanged();
        }
    }

    public void collapse() {
        if(mExpandable) {
            mOpen = false;
            mCloseCard.setVisibility(GONE);
            // Openings are hidden directly rather than through hideOpeningsIfEmpty, as a collapsed
            // card never shows them.
            mOpeningsLayout.setVisibility(GONE);
            mCalcRoute.setVisibility(GONE);
            mOpenCard.setVisibility(VISIBLE);

            notifyOnStateChanged();
        }
    }

    public void setExpandable(boolean expandable){
        // Re-enabling restores the button matching mOpen: an open card shows the close button, a
        // closed one the open button.
        if(expandable){
            if(mOpen){
                mOpenCard.setVisibility(GONE);
                mCloseCard.setVisibility(VISIBLE);
            }else{
                mOpenCard.setVisibility(VISIBLE);
                mCloseCard.setVisibility(GONE);
            }
        }else{
            mOpenCard.setVisibility(GONE);
            mCloseCard.setVisibility(GONE);
        }

        // Stored last; mOpen is not touched, so a frozen card keeps whatever expansion it had.
        mExpandable = expandable;
    }

    public String getPOSId() {
        return mPOSId;
    }

    private void hideOpeningsIfEmpty(){
        if (TextUtils.isEmpty(mStoreOpen.getText())) {
            mStoreOpen.setVisibility(GONE);
        } else {
            mStoreOpen.setVisibility(VISIBLE);
        }

        // The hours layout needs both non-empty text and an open card, while the store-open line
        // above depends on its text alone.
        if ((!TextUtils.isEmpty(mStoreOpeningHours.getText())) && mOpen) {
            mOpeningsLayout.setVisibility(VISIBLE);
        } else {
            mOpeningsLayout.setVisibility(GONE);
        }
    }

    private void notifyOnStateChanged(){
        if(mOnStateChangedListener!=null){
            mOnStateChangedListener.onStateChanged(mOpen);
        }
    }
}
