/*
 * Hosts a BrandFragment for the brand id passed in the intent, and shows the brand name as the
 * title while that brand loads.
 */
package com.pelvefen.cashtocode.activity;

import android.os.Bundle;

import com.pelvefen.cashtocode.R;
import com.pelvefen.cashtocode.fragment.BrandFragment;
import com.pelvefen.cashtocode.util.StringUtils;

/**
 * An activity which shows all offers of one brand.
 * </p>
 * The extra "EXTRA_BRAND_ID" gets the database id.<br />
 * The extra "EXTRA_BRAND_NAME" gets the title shown until the brand is loaded.
 */
public class BrandActivity extends AbstractBaseActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the fragment transaction, because it creates the container that the
        // fragment is added to.
        setContentView(R.layout.activity_brand);

        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores it.
        if (savedInstanceState == null) {
            final BrandFragment brandFragment = new BrandFragment();
            final Bundle args = new Bundle();
            // A missing id is forwarded as -1.
            args.putInt("EXTRA_BRAND_ID", getIntent().getIntExtra("EXTRA_BRAND_ID", -1));
            final String brandName = getIntent().getStringExtra("EXTRA_BRAND_NAME");
            if (!StringUtils.isEmpty(brandName)) {
                // Replaces the activity label that setContentView set. On a restore this branch is
                // skipped, and the title stays the activity label.
                styleLabel(brandName);
            }
            brandFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.container, brandFragment).commit();
        }
    }
}
