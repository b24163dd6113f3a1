/*
 * Shows the brands of one sector. On first creation it copies the sector's database id and backend
 * id from the starting intent into the arguments of a new BrandsOverviewFragment and adds that
 * fragment to the container. On each resume it tracks the brand-list screen with the sector's
 * backend id.
 */
package com.pelvefen.cashtocode.activity;

import android.os.Bundle;

import com.pelvefen.cashtocode.R;
import com.pelvefen.cashtocode.fragment.BrandsOverviewFragment;
import com.pelvefen.cashtocode.util.TrackingHelper;

/**
 * An activity which shows all brands for a specific sector.
 * </p>
 * The extra "EXTRA_SECTOR_ID" gets the database id.<br />
 * The extra "EXTRA_SECTOR_BACKEND_ID" gets the backend id.
 */
public class BrandsOverviewActivity extends AbstractBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_brands_overview);
        styleLabel(getString(R.string.title_activity_brands_overview));

        // Runs only on a fresh start. After recreation the fragment manager restores the existing
        // fragment, and adding another here would stack a second copy in the container.
        if (savedInstanceState == null) {
            BrandsOverviewFragment fragment = new BrandsOverviewFragment();
            Bundle args = new Bundle();
            // Defaults to -1 when the starting intent has no sector database id. The value is
            // forwarded unchanged, so the fragment sees the same -1.
            final int sectorDbId = getIntent().getIntExtra("EXTRA_SECTOR_ID", -1);
            args.putInt("EXTRA_SECTOR_ID", sectorDbId);
            final String sectorBackendId =
                    getIntent().getStringExtra("EXTRA_SECTOR_BACKEND_ID");
            args.putString("EXTRA_SECTOR_BACKEND_ID", sectorBackendId);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        // The backend id is null when the extra was not put on the intent, and is tracked as such.
        TrackingHelper.track("screen.brandlist", "sector.id",
                getIntent().getStringExtra("EXTRA_SECTOR_BACKEND_ID"));
        super.onResume();
    }
}
