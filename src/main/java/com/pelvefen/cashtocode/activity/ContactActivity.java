/*
 * Shows the contact screen by adding ContactFragment on first creation, and marks the contact
 * drawer item as this screen's.
 */
package com.pelvefen.cashtocode.activity;

import android.os.Bundle;

import com.pelvefen.cashtocode.R;
import com.pelvefen.cashtocode.fragment.ContactFragment;

/**
 * Hosts ContactFragment; reached from the drawer.
 */
public class ContactActivity extends AbstractBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new ContactFragment()).commit();
        }
    }

    /**
     * Marks the contact item as selected. Clicking it then only closes the drawer instead of
     * starting another ContactActivity.
     */
    @Override
    int getDrawerItemId() {
        return R.id.navdrawer_title_contact;
    }
}
