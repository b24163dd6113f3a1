/*
 * Store-selection screen built on MapActivity and opened in payment mode. Payment mode sets the
 * title, forces the list view, makes the POS card non-expandable and switches the list fragment to
 * payment mode. Each POS list passed to onPOSReceived is indexed by id, so a tap on the POS card
 * can look up its POS. Choosing a POS tracks the selection and starts CodeActivity with all of
 * this activity's extras plus a payment partner and point-of-sale type derived from that POS. The
 * base-class tracking hooks report map, list, locate and search events under store-selection keys.
 */
package com.pelvefen.cashtocode.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.pelvefen.cashtocode.R;
import com.pelvefen.cashtocode.contentful.POS;
import com.pelvefen.cashtocode.contentful.PointOfSaleType;
import com.pelvefen.cashtocode.database.model.CTCPaymentRequest;
import com.pelvefen.cashtocode.util.TrackingHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChoosePOSActivity extends MapActivity {

    private static final String LOG_TAG = ChoosePOSActivity.class.getSimpleName();
    /**
     * Filled only by onPOSReceived. A POS arriving again with the same id replaces the earlier
     * entry, and entries are never removed.
     */
    private Map<String, POS> mPOSById = new HashMap<>();
    /**
     * Set at the end of onResume, after super.onResume has run, so trackOnResume reports nothing
     * before that point. It is never cleared afterwards.
     */
    private boolean mTrackOnResume;

    /**
     * Helper construct the intent.
     *
     * @return the intent for starting this activity.
     */
    public static Intent createStartIntent(Context context, int productId) {
        Intent intent = new Intent(context, ChoosePOSActivity.class);
        // Only the product's database id is stored here. CodeActivity later receives it through
        // the extras that showCode copies across.
        intent.putExtra("EXTRA_PRODUCT_ID", productId);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showUpArrow();
        switchToPaymentMode();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPOSCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String posId = mPOSCard.getPOSId();
                // Null when the card's id has not arrived through onPOSReceived. In that case
                // showCode only logs a warning.
                POS pos = mPOSById.get(posId);
                // Card taps carry no position, so the tracked "position" is "-1".
                showCode(pos);
            }
        });
        mTrackOnResume = true;
    }

    @Override
    protected void trackOnResume() {
        if (mTrackOnResume) {
            if (mShowMap) {
                trackMap();
            } else {
                trackList();
            }
        }
    }

    @Override
    public void onPOSReceived(List<POS> posList) {
        super.onPOSReceived(posList);
        for (POS pos : posList) {
            mPOSById.put(pos.getId(), pos);
        }
    }

    @Override
    int getDrawerItemId() {
        return 0;
    }

    /**
     * Initializes the payment mode, i.e. sets the ui to the payment view.
     * Therefore the title and the list with the payment types are
     * set.
     */
    private void switchToPaymentMode() {

        styleLabel(getString(R.string.title_activity_choose_pos));
        showList();
        // The card stays collapsed in payment mode, so the click listener set in onResume is its
        // only interaction.
        mPOSCard.setExpandable(false);
        mListFragment.switchToPaymentMode();
    }

    public void showCode(POS pos) {
        showCode(pos, -1);
    }

    /**
     * Opens the code screen for the selected POS.
     * <p/>
     * This method includes structure for tracking events.
     *
     * @param pos      the selected POS.
     * @param position the position chosen. Could be list item or Marker.
     */
    public void showCode(POS pos, int position) {
        if (pos == null) {
            Log.w(LOG_TAG, "No POS given for showing the transaction code.");
        } else {

            // Track the selection.
            trackPOS(pos, position);

            CTCPaymentRequest.PaymentPartner paymentPartner =
                    CTCPaymentRequest.PaymentPartner.fromPOS(pos);

            Intent intent = new Intent(this, CodeActivity.class);
            // Use the intent from the current one, since it contains
            // the extras information.
            intent.putExtras(getIntent());
            // The partner comes from PaymentPartner.fromPOS and the type from the POS's partner
            // string. Both travel as Serializable extras, which CodeActivity reads back with
            // getSerializableExtra.
            intent.putExtra("EXTRA_PAYMENT_PARTNER", paymentPartner);
            intent.putExtra("EXTRA_POS_TYPE",
                    PointOfSaleType.stringToPointOfSaleType(pos.getPartner()));
            startActivity(intent);
        }
    }

    @Override
    protected void trackMap() {
        TrackingHelper.track("screen.storeselection.map");
    }

    @Override
    protected void trackList() {
        TrackingHelper.track("screen.storeselection.list");
    }

    @Override
    protected void trackLocation(Map<String, String> trackParams) {

        TrackingHelper.track("action.storeselection.locate",
                trackParams);
    }

    @Override
    protected void trackFindAddress() {
        // Starts a timed event under the same key that trackLocationSearch later uses with the
        // query text.
        TrackingHelper.trackTimed("input.storeselection");
    }

    @Override
    protected void trackLocationSearch(final String location) {
        TrackingHelper.trackTimed("input.storeselection",
                "query", location);
    }

    private void trackPOS(final POS pos, final int position) {
        // For a POS with id "p7" tapped at list position 3, the event carries pos.id "p7", that
        // POS's identifier, and position "3".
        Map<String, String> trackParams = new HashMap<>();
        trackParams.put("pos.id", pos.getId());
        trackParams.put("pos.identifier", pos.getIdentifier());
        trackParams.put("position", String.valueOf(position));
        TrackingHelper.track("action.storeselection.select", trackParams);
    }
}
