/*
 * Shows one teaser as an image with text; a click tracks the teaser and its position, then opens
 * the teaser's target. newInstance sets the fields directly and also stores the teaser id and
 * position in the arguments. When the fragment is recreated without those fields, onCreateView
 * reloads the teaser from the database by id.
 */
package com.pelvefen.cashtocode.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvefen.cashtocode.R;
import com.pelvefen.cashtocode.database.DatabaseAdapter;
import com.pelvefen.cashtocode.database.model.CTCTeaser;
import com.pelvefen.cashtocode.util.ImageCache;
import com.pelvefen.cashtocode.util.TrackingHelper;
import com.makeramen.RoundedImageView;

import java.util.HashMap;
import java.util.Map;

public class TeaserFragment extends BaseFragment {

    private CTCTeaser mTeaser;

    private RelativeLayout mRootView;

    /**
     * Zero-based or not, it is tracked exactly as given to newInstance.
     */
    private int mPosition;

    /**
     * The teaser and position are kept in fields; the arguments hold the teaser id and position
     * for a recreated fragment.
     */
    public static TeaserFragment newInstance(CTCTeaser teaser, int position) {
        TeaserFragment fragment = new TeaserFragment();
        Bundle args = new Bundle();
        args.putInt("EXTRA_TEASER_ID", teaser.getId());
        args.putInt("EXTRA_POSITION", position);
        fragment.setArguments(args);

        fragment.mTeaser = teaser;
        fragment.mPosition = position;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (RelativeLayout) inflater.inflate(R.layout.teaser_item, container, false);
        // The fields are empty after recreation, so the teaser is read again and the position
        // comes from the arguments.
        if (mTeaser == null && getArguments() != null) {
            mTeaser = DatabaseAdapter.getInstance().getTeaserDao().queryForId(getArguments().getInt("EXTRA_TEASER_ID"));
            mPosition = getArguments().getInt("EXTRA_POSITION");
        }

        // With no teaser found, the bare layout is returned without a click listener, image or
        // text.
        if (mTeaser == null || mRootView == null) {
            return mRootView;
        }

        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> trackParams = new HashMap<>();
                trackParams.put("position", String.valueOf(mPosition));
                trackParams.put("teaser.id", String.valueOf(mTeaser.getBackendId()));
                TrackingHelper.track("action.teaser.click", trackParams);

                Intent targetIntent = mTeaser.getTargetIntent(getActivity());

                // A teaser without a target intent only records the click.
                if (targetIntent != null) {
                    startActivity(targetIntent);
                }
            }
        });

        // The image is set from the cache or requested for this view.
        ImageCache.setOrRequestImage((RoundedImageView) mRootView.findViewById(R.id.teaser_image), mTeaser.getAsset());
        ((TextView) mRootView.findViewById(R.id.teaser_text)).setText(mTeaser.getText());
        mRootView.findViewById(R.id.teaser_text).setVisibility(View.VISIBLE);

        return mRootView;
    }
}
