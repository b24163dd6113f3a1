/*
 * Shows a four-page tutorial of TutorialFragment pages, each given a TUTORIAL_INDEX from 0 to 3,
 * and keeps the pager in step with action bar tabs through TabsAdapter. Two intent extras choose
 * the mode. In first-start mode the drawer and up arrow are off, and a button fades in on the last
 * page; tapping it marks the first startup done and opens ShopActivity. In back mode an up arrow
 * is shown and home finishes the activity. Short taps page back or forward through
 * PagerTouchListener, and every page change or resume reports a screen name through track.
 */
package com.pelvefen.cashtocode.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;

import com.pelvefen.cashtocode.R;
import com.pelvefen.cashtocode.fragment.TutorialFragment;
import com.pelvefen.cashtocode.util.PreferenceHelper;
import com.pelvefen.cashtocode.util.TrackingHelper;
import com.pelvefen.cashtocode.widget.GalleryPageIndicator;

import java.util.ArrayList;

/**
 * Tutorial Activity introducing the app and how
 * it works
 */
public class TutorialActivity extends AbstractBaseActivity {

    /**
     * Intent extra key read in onCreate and passed on to ShopActivity when the first-start
     * tutorial is closed; true selects first-start mode.
     */
    public static final String KEY_FIRST_START = "KEY_FIRST_START";
    /** The {@link ViewPager} used to display the tutorial's tabs. */
    private ViewPager mPager;

    /** The {@link com.pelvefen.cashtocode.activity.TutorialActivity.TabsAdapter} that will provide fragments for each of the
     * tutorial tabs.  */
    private TabsAdapter mTabsAdapter;
    /**
     * Taken from KEY_FIRST_START; it decides the button's text and click behaviour, whether home
     * is consumed, and which names track reports.
     */
    private boolean mFirstUsage = false;
    private Button mTutorialButton;
    /**
     * Fades the button from fully transparent to opaque; onCreate sets it to 400 ms with
     * fill-after so the button stays visible once the fade ends.
     */
    private AlphaAnimation mButtonAnimation = new AlphaAnimation(0.0f, 1.0f);
    /**
     * Taken from the "EXTRA_BACK_INSTEAD_BURGER" extra; it only has an effect when mFirstUsage is
     * false, since the first-start branch is checked first both here and in onOptionsItemSelected.
     */
    private boolean mBackInsteadOfBurger = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tutorial);
        mFirstUsage = getIntent().getBooleanExtra(KEY_FIRST_START, false);
        mBackInsteadOfBurger = getIntent().getBooleanExtra("EXTRA_BACK_INSTEAD_BURGER", false);

        mTutorialButton = (Button)findViewById(R.id.tutorial_button);

        mButtonAnimation.setDuration(400);
        mButtonAnimation.setFillAfter(true);

        // With neither extra set, the action bar and button keep their layout defaults, and clicks
        // on the button do nothing because onClick only acts in first-start mode.
        if(mFirstUsage) {
            getSupportActionBar().setDisplayUseLogoEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            disableDrawer();
            mTutorialButton.setText(R.string.tutorial_lets_go);
        } else if(mBackInsteadOfBurger){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            disableDrawer();
            showUpArrow();
            mTutorialButton.setVisibility(View.INVISIBLE);
        }

        mPager = (ViewPager)findViewById(R.id.tutorial_pager);
        // Tap-to-page handler; it returns false for everything except a short still tap, so swipes
        // still reach the pager.
        mPager.setOnTouchListener(new PagerTouchListener());

        mTutorialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracks the page the tutorial was closed from, records the first startup, and
                // carries the flag on to ShopActivity; finish() stops back navigation from
                // returning here.
                if (mFirstUsage) {
                    TrackingHelper.track("action.tutorial.close", "step", mPager.getCurrentItem());
                    PreferenceHelper.setFirstStartup();
                    Intent it = new Intent(TutorialActivity.this, ShopActivity.class);
                    it.putExtra(KEY_FIRST_START, true);
                    startActivity(it);
                    finish();
                }
            }
        });

        // Switches the action bar to tab navigation so the four tabs added below are shown as
        // tabs.
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        mTabsAdapter = new TabsAdapter(this, mPager);

        // Each page gets a fresh Bundle because TabInfo keeps the Bundle reference it is given and
        // getItem hands it to the fragment; reusing one Bundle would give all four pages index 3.
        Bundle args = new Bundle();
        args.putInt("TUTORIAL_INDEX", 0);
        mTabsAdapter.addTab(getSupportActionBar().newTab(),
                TutorialFragment.class, args);

        args = new Bundle();
        args.putInt("TUTORIAL_INDEX", 1);
        mTabsAdapter.addTab(getSupportActionBar().newTab(),
                TutorialFragment.class, args);

        args = new Bundle();
        args.putInt("TUTORIAL_INDEX", 2);
        mTabsAdapter.addTab(getSupportActionBar().newTab(),
                TutorialFragment.class, args);

        args = new Bundle();
        args.putInt("TUTORIAL_INDEX", 3);
        mTabsAdapter.addTab(getSupportActionBar().newTab(),
                TutorialFragment.class, args);

        GalleryPageIndicator indicator = ((GalleryPageIndicator)
                findViewById(R.id.tutorial_indicator));

        indicator.setViewPager(mPager);
        indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                track(position);
                super.onPageSelected(position);
                // Only the last page (index 3) shows the button, and only in first-start mode.
                // Leaving it hides the button and clears the animation, so it fades in again on
                // return; swiping from page 3 to page 2 hides it.
                if(position != 3) {
                    mTutorialButton.setVisibility(View.INVISIBLE);
                    mTutorialButton.setAnimation(null);
                } else if(mFirstUsage) {
                    mTutorialButton.setVisibility(View.VISIBLE);
                    mTutorialButton.startAnimation(mButtonAnimation);
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * In first-start mode every item is consumed with no action. In back mode the activity
     * finishes. Otherwise the base class handles the item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(!mFirstUsage) {
            if(mBackInsteadOfBurger) {
                finish();
            } else {
                return super.onOptionsItemSelected(item);
            }
        }
        return true;
    }

    @Override
    protected void onResume() {
        // Reports the current page on every resume, so coming back to the tutorial counts as a
        // screen view as well as each page change.
        track(mPager.getCurrentItem());
        super.onResume();
    }

    /**
     * Maps position 0 to 3 onto a screen name with N = pos + 1: "screen.tutorial.N" on first start
     * and "screen.tutorial2.N" otherwise. For example, pos 2 outside first start gives
     * "screen.tutorial2.3".
     */
    private void track(int pos) {
        String action = null;
        switch (pos) {
            case 0:
                if (mFirstUsage) {
                    action = "screen.tutorial.1";
                } else {
                    action = "screen.tutorial2.1";
                }
                break;
            case 1:
                if (mFirstUsage) {
                    action = "screen.tutorial.2";
                } else {
                    action = "screen.tutorial2.2";
                }
                break;
            case 2:
                if (mFirstUsage) {
                    action = "screen.tutorial.3";
                } else {
                    action = "screen.tutorial2.3";
                }
                break;
            case 3:
                if (mFirstUsage) {
                    action = "screen.tutorial.4";
                } else {
                    action = "screen.tutorial2.4";
                }
                break;
        }
        TrackingHelper.track(action);
    }

    /**
     * Moves one page, with bounds checked against the adapter count; with four pages, next on page
     * 3 and previous on page 0 do nothing.
     */
    private void movePager(boolean next) {
        if (next) {
            if (mPager.getCurrentItem() + 1 < mPager.getAdapter().getCount()) {
                mPager.setCurrentItem(mPager.getCurrentItem() + 1);
            }
        } else {
            if (mPager.getCurrentItem() - 1 >= 0) {
                mPager.setCurrentItem(mPager.getCurrentItem() - 1);
            }
        }

    }

    /**
     * Turns quick taps into paging. Down records the time and position. Move sets mMoved once the
     * finger travels more than mTouchFilter pixels on either axis. Up within 150 ms and without
     * movement changes the page.
     */
    private class PagerTouchListener implements View.OnTouchListener {

        public long mStartTime;
        public float mStartX;
        public float mStartY;
        public boolean mMoved = false;
        public float mTouchFilter = 10;

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mStartTime = System.currentTimeMillis();
                    mStartX = event.getX();
                    mStartY = event.getY();
                    mMoved = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!mMoved) {
                        if (Math.abs(event.getX() - mStartX) > mTouchFilter
                                || Math.abs(event.getY() - mStartY) > mTouchFilter) {
                            mMoved = true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // a short tap without movement pages back on the left third, forward otherwise
                    if (System.currentTimeMillis() - mStartTime <= 150) {
                        if (!mMoved) {
                            // On a 900-px wide pager the split is at 300: a tap at x=250 goes
                            // back, and one at x=300 or more goes forward.
                            if (event.getX() < mPager.getWidth() / 3.0f) {
                                movePager(false);
                            } else {
                                movePager(true);
                            }
                            // Consumes the up event only when a tap paged; all other events return
                            // false, so the ViewPager still handles swipes.
                            return true;
                        }
                    }
                    break;
            }
            return false;
        }
    }

    /**
     * Supplies a fragment for each page and mirrors selection both ways: a selected page selects
     * the tab with the same index, and a selected tab moves the pager to that tab's page.
     */
    public class TabsAdapter extends FragmentStatePagerAdapter
            implements ActionBar.TabListener, ViewPager.OnPageChangeListener {

        private final Context mContext;
        private final ActionBar mActionBar;
        private final ViewPager mViewPager;
        /**
         * Kept in insertion order, so a list index is both the page position and the tab's
         * navigation index.
         */
        private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();

        final class TabInfo {
            private final Class<?> clss;
            private final Bundle args;

            TabInfo(Class<?> _class, Bundle _args) {
                clss = _class;
                args = _args;
            }
        }

        public TabsAdapter(ActionBarActivity activity, ViewPager pager) {
            super(activity.getSupportFragmentManager());
            mContext = activity;
            mActionBar = activity.getSupportActionBar();
            mViewPager = pager;
            mViewPager.setAdapter(this);
            mViewPager.setOnPageChangeListener(this);
        }

        /**
         * The tab's tag is its TabInfo, which onTabSelected matches to find the page;
         * notifyDataSetChanged after each add updates the pager's page count.
         */
        public void addTab(ActionBar.Tab tab, Class<?> clss, Bundle args) {
            TabInfo info = new TabInfo(clss, args);
            tab.setTag(info);
            tab.setTabListener(this);
            mTabs.add(info);
            mActionBar.addTab(tab);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        @Override
        public Fragment getItem(int position) {
            TabInfo info = mTabs.get(position);
            // Builds a new instance from the stored class name and arguments on each call, so the
            // pager can recreate a page whose fragment it destroyed.
            Fragment fragment = Fragment.instantiate(mContext, info.clss.getName(), info.args);
            fragment.setArguments(info.args);
            return fragment;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the tab bar in step when the user swipes between pages.
            mActionBar.setSelectedNavigationItem(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            Object tag = tab.getTag();
            // Finds the tab's page by comparing the tag with each stored TabInfo by identity.
            for (int i = 0; i < mTabs.size(); i++) {
                if (mTabs.get(i) == tag) {
                    mViewPager.setCurrentItem(i);
                }
            }
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }

        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

        }
    }

    @Override
    int getDrawerItemId() {
        return R.id.navdrawer_title_how_to;
    }
}
