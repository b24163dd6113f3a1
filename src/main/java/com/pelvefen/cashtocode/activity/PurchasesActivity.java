/*
 * Shows the user's purchases in three swipeable pages (bought, redeemed and pending) with a custom
 * tab bar kept in step with the pager. Tab clicks only move the pager. The pager's page-change
 * listener then calls setSelectedTab, which highlights the matching tab and tracks the screen.
 * Each page is a PurchasesFragment whose filter argument is derived from its pager position. The
 * starting page comes from EXTRA_SELECTED_TAB, and setupCustomTabs needs mViewPager and
 * mTabBarLayout assigned before it runs.
 */
package com.pelvefen.cashtocode.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.pelvefen.cashtocode.R;
import com.pelvefen.cashtocode.fragment.PurchasesFragment;
import com.pelvefen.cashtocode.util.TrackingHelper;
import com.pelvefen.cashtocode.widget.TabLayout;

public class PurchasesActivity extends AbstractBaseActivity {
	private static final String LOG_TAG = PurchasesActivity.class.getSimpleName();

	public static final String EXTRA_SELECTED_TAB = "EXTRA_SELECTED_TAB";
	/**
	 * These values are pager positions.
	 */
	public static final int TAB_BOUGHT = 0;
	public static final int TAB_REDEEMED = 1;
	public static final int TAB_PENDING = 2;

	/**
	 * Each filter value equals the position of its tab, e.g. TAB_PENDING 2 goes with
	 * EXTRA_FILTER_PENDING 2. getItem still maps them case by case.
	 */
	public static final String EXTRA_FILTER = "EXTRA_FILTER";
	public static final int EXTRA_FILTER_BOUGHT = 0;
	public static final int EXTRA_FILTER_REDEEMED = 1;
	public static final int EXTRA_FILTER_PENDING = 2;

	private LinearLayout mTabBarLayout;
	private TabLayout mTabBought;
	private TabLayout mTabRedeemed;
	private TabLayout mTabPending;

	private ViewPager mViewPager;
	private PurchasePageAdapter mPageAdapter;

	/**
	 * Stays on the bought tab (position 0) when there is no intent or no extra.
	 */
	private int mSelectedTab = TAB_BOUGHT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchases);

		if (getIntent() != null) {
			mSelectedTab = getIntent().getIntExtra(EXTRA_SELECTED_TAB, TAB_BOUGHT);
		}

		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mPageAdapter = new PurchasePageAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mPageAdapter);

		mTabBarLayout = (LinearLayout) findViewById(R.id.purchase_tab_bar);
		setupCustomTabs();

		// Attached after setupCustomTabs, so this listener never sees the initial page set there.
		// That selection was already applied without tracking.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				setSelectedTab(position);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Tracks the visible page on every resume, including returns from other screens. Any
		// position other than 1 or 2 counts as bought.
		switch (mViewPager.getCurrentItem()) {
			case TAB_REDEEMED:
				TrackingHelper.track("screen.transactions.redeemed");
				break;
			case TAB_PENDING:
				TrackingHelper.track("screen.transactions.progress");
				break;
			case TAB_BOUGHT:
			default:
				TrackingHelper.track("screen.transactions.bought");
				break;
		}

	}

	private void setupCustomTabs() {
		mTabBought = (TabLayout) mTabBarLayout.findViewById(R.id.purchase_tab_purchased);
		mTabBought.setTabText(getString(R.string.purchase_bought));
		mTabBought.setGradientVisible(true);

		mTabRedeemed = (TabLayout) mTabBarLayout.findViewById(R.id.purchase_tab_redeemed);
		mTabRedeemed.setTabText(getString(R.string.purchase_redeemed));
		mTabRedeemed.setGradientVisible(true);

		mTabPending = (TabLayout) mTabBarLayout.findViewById(R.id.purchase_tab_pending);
		mTabPending.setTabText(getString(R.string.purchase_pending));
		mTabPending.setGradientVisible(false);

		mTabBought.setOnClickListener(this);
		mTabRedeemed.setOnClickListener(this);
		mTabPending.setOnClickListener(this);

		// The pager is moved first, then the tabs are highlighted with tracking off, because
		// onResume already tracks the opening screen and the event would otherwise be sent twice.
		mViewPager.setCurrentItem(mSelectedTab);
		setSelectedTab(mSelectedTab, false);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.purchase_tab_purchased:
				// Only the pager moves here. Tab highlighting and tracking follow through the
				// page-change listener.
				mViewPager.setCurrentItem(TAB_BOUGHT);
				break;
			case R.id.purchase_tab_redeemed:
				mViewPager.setCurrentItem(TAB_REDEEMED);
				break;
			case R.id.purchase_tab_pending:
				mViewPager.setCurrentItem(TAB_PENDING);
				break;
			default:
				// Views other than the three tabs go to the base activity's click handling.
				super.onClick(view);
				break;
		}
	}

	void setSelectedTab(int position) {
		setSelectedTab(position, true);
	}

	/**
	 * Selects exactly one of the three tabs and unselects the other two. A position outside 0 to 2
	 * changes nothing. When track is false, the analytics event is skipped.
	 */
	void setSelectedTab(int position, boolean track) {
		switch (position) {
			case TAB_BOUGHT:
				mTabBought.setSelected();
				mTabRedeemed.setUnselected();
				mTabPending.setUnselected();
				if (track) {
					TrackingHelper.track("screen.transactions.bought");
				}
				break;
			case TAB_REDEEMED:
				mTabBought.setUnselected();
				mTabRedeemed.setSelected();
				mTabPending.setUnselected();
				if (track) {
					TrackingHelper.track("screen.transactions.redeemed");
				}
				break;
			case TAB_PENDING:
				mTabBought.setUnselected();
				mTabRedeemed.setUnselected();
				mTabPending.setSelected();
				if (track) {
					TrackingHelper.track("screen.transactions.progress");
				}
				break;
		}
	}

	@Override
	int getDrawerItemId() {
		return R.id.navdrawer_title_purchased;
	}

	/**
	 * FragmentStatePagerAdapter may destroy pages and later ask for them again, so getItem must
	 * build a complete fragment with its arguments on every call.
	 */
	private class PurchasePageAdapter extends FragmentStatePagerAdapter {

		public PurchasePageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			final Fragment fragment = new PurchasesFragment();
			final Bundle args = new Bundle();
			switch (position) {
				case TAB_REDEEMED:
					args.putInt(EXTRA_FILTER, EXTRA_FILTER_REDEEMED);
					break;
				case TAB_PENDING:
					args.putInt(EXTRA_FILTER, EXTRA_FILTER_PENDING);
					break;
				// Any position other than 1 or 2, including 0, gets the bought filter.
				default:
					args.putInt(EXTRA_FILTER, EXTRA_FILTER_BOUGHT);
					break;
			}
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			// Must match the three tab constants. A larger count would produce extra pages that
			// fall into the bought default.
			return 3;
		}
	}
}
