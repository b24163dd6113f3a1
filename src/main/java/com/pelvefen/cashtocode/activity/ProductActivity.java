/*
 * Shows one product. It copies the product and brand ids from the launching intent into a product
 * fragment's arguments and uses the product name as the title when one is given.
 */
package com.pelvefen.cashtocode.activity;

import android.os.Bundle;

import com.pelvefen.cashtocode.R;
import com.pelvefen.cashtocode.fragment.ProductFragment;
import com.pelvefen.cashtocode.util.StringUtils;

public class ProductActivity extends AbstractBaseActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);

        // Runs only on a fresh start because restored fragments return on their own. Missing ids
        // become -1, and an absent or empty name leaves the title unchanged.
        if (savedInstanceState == null) {
            final ProductFragment productFragment = new ProductFragment();
            final Bundle args = new Bundle();
            args.putInt("EXTRA_PRODUCT_ID", getIntent().getIntExtra("EXTRA_PRODUCT_ID", -1));
            args.putInt("EXTRA_BRAND_ID", getIntent().getIntExtra("EXTRA_BRAND_ID", -1));
            final String productName = getIntent().getStringExtra("EXTRA_PRODUCT_NAME");
            if (!StringUtils.isEmpty(productName)) {
                styleLabel(productName);
            }
            productFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.container, productFragment).commit();
        }
    }
}
