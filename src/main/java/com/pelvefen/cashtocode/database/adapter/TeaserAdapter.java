/*
 * Supplies one TeaserFragment per teaser to a fragment pager. setTeasers swaps the list, and
 * because getItemPosition returns POSITION_NONE, the pager rebuilds every page it has already
 * made.
 */
package com.pelvefen.cashtocode.database.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.pelvefen.cashtocode.database.model.CTCTeaser;
import com.pelvefen.cashtocode.fragment.TeaserFragment;

import java.util.List;

public class TeaserAdapter extends FragmentStatePagerAdapter {

    private List<CTCTeaser> mTeasers;


    public TeaserAdapter(final FragmentManager fm, final List<CTCTeaser> teasers) {
        super(fm);
        mTeasers = teasers;
    }

    @Override
    public Fragment getItem(final int position) {
        // Each fragment is made from the teaser and its index. The state pager may destroy it off
        // screen and call this again when the user scrolls back.
        return TeaserFragment.newInstance(mTeasers.get(position), position);
    }

    @Override
    public int getCount() {
        return mTeasers.size();
    }

    /**
     * Pages already made are made again, so they show the teasers of a new list.
     */
    @Override
    public int getItemPosition(final Object object) {
        return POSITION_NONE;
    }

    public void setTeasers(final List<CTCTeaser> teasers) {
        mTeasers = teasers;
        notifyDataSetChanged();
    }
}
