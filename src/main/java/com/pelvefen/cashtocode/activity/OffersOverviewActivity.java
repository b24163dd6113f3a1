/*
 * Shows offers for one sector. It forwards the sector id from the launching intent to an offers
 * fragment and reports the sector's backend id to tracking on each resume.
 */
package com.pelvefen.cashtocode.activity;

import android.os.Bundle;

import com.pelvefen.cashtocode.R;
import com.pelvefen.cashtocode.fragment.OffersOverviewFragment;
import com.pelvefen.cashtocode.util.TrackingHelper;

public class OffersOverviewActivity extends AbstractBaseActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offers_overview);
        styleLabel(getString(R.string.title_activity_offers_overview));
        // Only on a fresh start; after recreation the fragment manager restores the fragment, so
        // adding it again would duplicate it. A missing extra becomes -1.
        if (savedInstanceState == null) {
            final OffersOverviewFragment offersOverviewFragment = new OffersOverviewFragment();
            final Bundle args = new Bundle();
            args.putInt("EXTRA_SECTOR_ID", getIntent().getIntExtra("EXTRA_SECTOR_ID", -1));
            offersOverviewFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.container, offersOverviewFragment).commit();
        }
    }

    @Override
    protected void onResume() {
        TrackingHelper.track("screen.offerlist", "sector.id", getIntent().getStringExtra("EXTRA_SECTOR_BACKEND_ID"));
        super.onResume();
    }
}
