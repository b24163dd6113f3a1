/*
 * Builds a shop screen for one sector: rows of sector buttons, a paging teaser, a horizontal brand
 * strip, up to three deal cards, a purchases button and a child map preview. The sector list comes
 * from one loader, and four content loaders (teasers, brands, offers, purchases) run for the
 * current sector id. Each fill method records a target visibility instead of touching its section.
 * Once all four loading flags are false, onLoadFinished applies those targets together, hides the
 * progress bar and shows the map and tutorial. Clicks arrive at one onClick, which dispatches by
 * the view's id or its parent's id and opens detail activities with sector or item ids.
 */
package com.pelvefen.cashtocode.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvefen.cashtocode.R;
import com.pelvefen.cashtocode.activity.BrandActivity;
import com.pelvefen.cashtocode.activity.BrandsOverviewActivity;
import com.pelvefen.cashtocode.activity.OffersOverviewActivity;
import com.pelvefen.cashtocode.activity.ProductActivity;
import com.pelvefen.cashtocode.activity.PurchasesActivity;
import com.pelvefen.cashtocode.database.adapter.TeaserAdapter;
import com.pelvefen.cashtocode.database.model.CTCBase;
import com.pelvefen.cashtocode.database.model.CTCBrand;
import com.pelvefen.cashtocode.database.model.CTCProduct;
import com.pelvefen.cashtocode.database.model.CTCSector;
import com.pelvefen.cashtocode.database.model.CTCTeaser;
import com.pelvefen.cashtocode.loader.AbstractBaseLoader;
import com.pelvefen.cashtocode.loader.BrandTeaserLoader;
import com.pelvefen.cashtocode.loader.OffersLoader;
import com.pelvefen.cashtocode.loader.PurchaseLoader;
import com.pelvefen.cashtocode.loader.SectorLoader;
import com.pelvefen.cashtocode.loader.TeaserLoader;
import com.pelvefen.cashtocode.util.AndroidUtils;
import com.pelvefen.cashtocode.util.ImageCache;
import com.pelvefen.cashtocode.util.PreferenceHelper;
import com.pelvefen.cashtocode.util.StringUtils;
import com.pelvefen.cashtocode.util.Tag;
import com.pelvefen.cashtocode.util.TrackingHelper;
import com.pelvefen.cashtocode.widget.GalleryPageIndicator;
import com.pelvefen.cashtocode.widget.ObservableHorizontalScrollView;
import com.pelvefen.cashtocode.widget.ProductCardLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<? extends CTCBase>>, View.OnClickListener {

	/**
	 * When this argument is true, the quick tutorial is moved below the teaser indicator.
	 * onCreateView reads getArguments() without a null check, so the fragment must be created with
	 * an arguments bundle.
	 */
	public static final String KEY_FIRST_START = "KEY_FIRST_START";

	/**
	 * Loader ids must stay distinct, because onCreateLoader and onLoadFinished both switch on them
	 * to pick the loader type and the fill method.
	 */
	private static final int LOADER_SECTOR = 1;
	private static final int LOADER_TEASER = 2;
	private static final int LOADER_BRAND_TEASER = 3;
	private static final int LOADER_OFFERS = 4;
	private static final int LOADER_PURCHASES = 5;

	private ProgressBar mProgressBar;

	/**
	 * Read from preferences when the fragment is constructed. The value -1 means no sector is
	 * selected; the first sector the sector loader returns then becomes current and is saved back.
	 */
	private int mCurrentSectorId = PreferenceHelper.getLastSector();
	private TextView mCurrentSectorView;
	/**
	 * Stays null until fillSections matches a sector or a sector button is clicked, so the
	 * overview extras and resume tracking may carry or skip a null value before that.
	 */
	private String mCurrentSectorBackendId;
	private ViewPager mTeaserLayout;
	private GalleryPageIndicator mTeaserIndicator;
	private TeaserAdapter mTeaserAdapter;
	private LinearLayout mBrandLayout;
	private LinearLayout mDealLayout;
	private RelativeLayout mPurchaseButton;
	private View mDealHeader;
	private View mBrandTeaserHeader;
	private View mTeaserFrame;
	private View mBrandTeaserFrame;
	private View mMapFrame;
	private View mQuickTutorial;

	/**
	 * Set when a content loader is created, cleared when its results are filled. The progress bar
	 * stays up until all four are false.
	 */
	private boolean mTeaserLoading;
	private boolean mBrandTeaserLoading;
	private boolean mOffersLoading;
	private boolean mPurchasesLoading;

	/**
	 * Desired section visibilities are buffered here while loaders run. updateTargetVisibilities
	 * copies them onto the views, so sections appear together instead of one at a time.
	 */
	private int mTargetTeaserVisibility = View.GONE;
	private int mTargetTeaserIndicatorVisibility = View.GONE;
	private int mTargetBrandTeaserVisibility = View.GONE;
	private int mTargetDealsVisibility = View.GONE;
	private int mTargetPurchasesVisibility = View.GONE;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_shop, container, false);

		findViews(view);

		if (getArguments().getBoolean(KEY_FIRST_START)) {
			moveQuickTutorial(findView(view, R.id.shop_container));
		}

		// The preview is this fragment's child, which its manager keeps and restores with it.
		FragmentManager fragmentManager = getChildFragmentManager();
		// Checking the container first avoids stacking a second preview when the child manager has
		// already restored one.
		if (fragmentManager.findFragmentById(R.id.pos_container) == null) {
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			PreviewMapFragment fragment = new PreviewMapFragment();
			fragmentTransaction.add(R.id.pos_container, fragment);
			fragmentTransaction.commit();
		}

		return view;
	}

	private void findViews(View view) {
		mProgressBar = findView(view, R.id.shop_progress);
		mTeaserLayout = findView(view, R.id.shop_teaser);
		mTeaserFrame = findView(view, R.id.shop_teaser_frame);
		mTeaserIndicator = findView(view, R.id.shop_teaser_indicator);
		mBrandLayout = findView(view, R.id.brands);
		mBrandTeaserFrame = findView(view, R.id.brands_frame);
		mBrandTeaserHeader = findView(view, R.id.section_header_brands);
		mDealLayout = findView(view, R.id.deals);
		mDealHeader = findView(view, R.id.section_header_deals);
		mMapFrame = findView(view, R.id.pos_container);
		mQuickTutorial = findView(view, R.id.shop_quick_tutorial);

		// A missing Play services result is only tracked; view setup continues either way.
		if (!AndroidUtils.playServicesAvailable(view.getContext())) {
			TrackingHelper.track("error.playservices");
		}

		mPurchaseButton = findView(view, R.id.shop_purchases_button);
		mPurchaseButton.setOnClickListener(this);
	}

	/**
	 * Moves the tutorial so it sits directly below the teaser indicator.
	 */
	private void moveQuickTutorial(LinearLayout parent) {
		// The view must leave its parent before it is re-added, because addView rejects a child
		// that already has a parent. The index is read after removal, so if the indicator is at
		// index 2, the tutorial goes to index 3. If the indicator is not a direct child,
		// indexOfChild returns -1 and the tutorial lands at index 0.
		parent.removeView(mQuickTutorial);
		parent.addView(mQuickTutorial, parent.indexOfChild(mTeaserIndicator) + 1);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		initViews();

		// The sector list always loads. Content loads now only for a remembered sector; otherwise
		// onLoadFinished picks the first sector and starts the content loaders itself.
		startOrRestartLoader(LOADER_SECTOR);

		if (mCurrentSectorId != -1) {
			loadSectorContent();
		}
	}

	private void initViews() {
		initBrands();
		initDeals();
	}

	private void initBrands() {
		initHeader(mBrandTeaserHeader, getString(R.string.section_header_brands));
		// filled later

		for (int i = 0; i < mBrandLayout.getChildCount() - 1; i++) {
			mBrandLayout.getChildAt(i).setOnClickListener(this);
		}
		// This uses the fragment-level findView, which works here because onViewCreated runs after
		// the root view exists.
		findView(R.id.all_brands).setOnClickListener(this);
	}

	private void initDeals() {
		initHeader(mDealHeader, getString(R.string.section_header_deals));
	}

	private void initHeader(View header, String title) {
		((TextView) findView(header, R.id.section_header_title)).setText(title);
		findView(header, R.id.section_header_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Ids handled here are checked first. Any other view, such as a brand slot or a deal card,
		// falls through to onSectionTeaserClick, which decides by the parent's id.
		switch (v.getId()) {
			case R.id.section_header_button:
				onHeaderClick(v);
				break;
			case R.id.all_brands:
				TrackingHelper.track("action.brandlist-swiped.click");
				startBrandsOverviewActivity();
				break;
			case R.id.shop_purchases_button:
				Intent intent = new Intent(getActivity(), PurchasesActivity.class);
				// With CLEAR_TOP, if PurchasesActivity is already in the task, the activities
				// above it are finished and that instance comes to the front instead of a new one
				// stacking.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			default:
				onSectionTeaserClick(v);
				break;
		}
	}

	private void startBrandsOverviewActivity() {
		Intent intent = new Intent(getActivity(), BrandsOverviewActivity.class);
		intent.putExtra("EXTRA_SECTOR_ID", mCurrentSectorId);
		intent.putExtra("EXTRA_SECTOR_BACKEND_ID", mCurrentSectorBackendId);
		startActivity(intent);
	}

	private void onHeaderClick(View v) {
		// Both headers use the same button id, so the header root, the button's direct parent,
		// tells brands from deals.
		switch (((View) v.getParent()).getId()) {
			case R.id.section_header_brands:
				TrackingHelper.track("action.brandlist.click");
				startBrandsOverviewActivity();
				break;
			case R.id.section_header_deals:
				TrackingHelper.track("action.offerlist.click");
				Intent intent = new Intent(getActivity(), OffersOverviewActivity.class);
				intent.putExtra("EXTRA_SECTOR_ID", mCurrentSectorId);
				intent.putExtra("EXTRA_SECTOR_BACKEND_ID", mCurrentSectorBackendId);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	private void onSectionTeaserClick(View v) {
		// Brand slots are direct children of the brands layout, and deal cards are added straight
		// to the deals layout. Only views that fillBrands or fillDeals gave a Tag react; empty
		// slots carry no Tag and their clicks do nothing.
		switch (((View) v.getParent()).getId()) {
			case R.id.brands:
				if (v.getTag() != null && v.getTag() instanceof Tag) {
					Tag params = (Tag) v.getTag();
					Intent intent = new Intent(getActivity(), BrandActivity.class);
					intent.putExtra("EXTRA_BRAND_ID", params.internalId);
					intent.putExtra("EXTRA_BRAND_NAME", params.title);

					Map<String, String> trackParams = new HashMap<>();
					trackParams.put("position", String.valueOf(params.position));
					trackParams.put("brand.id", params.backendId);
					TrackingHelper.track("action.brandteaser.click", trackParams);

					startActivity(intent);
				}
				break;
			case R.id.deals:
				if (v.getTag() != null && v.getTag() instanceof Tag) {
					Tag params = (Tag) v.getTag();
					Intent intent = new Intent(getActivity(), ProductActivity.class);
					intent.putExtra("EXTRA_PRODUCT_ID", params.internalId);
					intent.putExtra("EXTRA_PRODUCT_NAME", params.title);

					Map<String, String> trackParams = new HashMap<>();
					trackParams.put("position", String.valueOf(params.position));
					trackParams.put("product.id", params.backendId);
					TrackingHelper.track("action.offer.click", trackParams);

					startActivity(intent);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * The first call uses initLoader. Later calls use restartLoader, which builds a fresh loader
	 * through onCreateLoader. That matters because loaders take mCurrentSectorId in their
	 * constructor, and initLoader would keep serving results for the old sector.
	 */
	private void startOrRestartLoader(int loaderId) {
		Loader<Object> loader = getLoaderManager().getLoader(loaderId);

		if (loader == null) {
			getLoaderManager().initLoader(loaderId, null, this);
		}

		else {
			getLoaderManager().restartLoader(loaderId, null, this);
		}
	}

	/**
	 * Shows the progress bar and hides every section, the map and the tutorial until all four
	 * content loaders report back, so stale content from the previous sector is never shown beside
	 * new content.
	 */
	private void loadSectorContent() {
		mProgressBar.setVisibility(View.VISIBLE);

		mTargetPurchasesVisibility = View.GONE;

		mTargetDealsVisibility = View.GONE;

		mTargetBrandTeaserVisibility = View.GONE;

		mTargetTeaserIndicatorVisibility = View.GONE;
		mTargetTeaserVisibility = View.GONE;

		updateTargetVisibilities();

		mMapFrame.setVisibility(View.GONE);
		mQuickTutorial.setVisibility(View.GONE);

		startOrRestartLoader(LOADER_TEASER);
		startOrRestartLoader(LOADER_BRAND_TEASER);
		startOrRestartLoader(LOADER_OFFERS);
		startOrRestartLoader(LOADER_PURCHASES);
	}

	private void updateTargetVisibilities() {
		mTeaserFrame.setVisibility(mTargetTeaserVisibility);
		mTeaserIndicator.setVisibility(mTargetTeaserIndicatorVisibility);
		mBrandTeaserFrame.setVisibility(mTargetBrandTeaserVisibility);
		mBrandTeaserHeader.setVisibility(mTargetBrandTeaserVisibility);
		mPurchaseButton.setVisibility(mTargetPurchasesVisibility);
		mDealHeader.setVisibility(mTargetDealsVisibility);
		mDealLayout.setVisibility(mTargetDealsVisibility);
	}

	@Override
	public Loader<List<? extends CTCBase>> onCreateLoader(int id, Bundle args) {
		// An unknown id falls through and returns null.
		AbstractBaseLoader loader = null;

		switch (id) {
			case LOADER_SECTOR:
				loader = new SectorLoader(getActivity());
				break;
			case LOADER_TEASER:
				mTeaserLoading = true;
				loader = new TeaserLoader(getActivity(), mCurrentSectorId);
				break;
			case LOADER_BRAND_TEASER:
				mBrandTeaserLoading = true;
				loader = new BrandTeaserLoader(getActivity(), mCurrentSectorId);
				break;
			case LOADER_OFFERS:
				mOffersLoading = true;
				loader = new OffersLoader(getActivity(), mCurrentSectorId);
				break;
			case LOADER_PURCHASES:
				mPurchasesLoading = true;
				// Purchases do not depend on the sector; restarting this loader on each sector
				// change only refreshes whether the button shows.
				loader = new PurchaseLoader(getActivity(), PurchaseLoader.SOMETHING_BOUGHT);
				break;
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<List<?extends CTCBase>> loader, List<?extends CTCBase> data) {
		// On a first run with no remembered sector, the first entry of the finished list becomes
		// current and is saved. The content loaders then start for it before fillSections runs, so
		// fillSections finds a match and does not click its fallback.
		if (mCurrentSectorId == -1 && data.size() > 0) {
			mCurrentSectorId = data.get(0).getId();
			PreferenceHelper.setLastSector(mCurrentSectorId);

			startOrRestartLoader(LOADER_TEASER);
			startOrRestartLoader(LOADER_BRAND_TEASER);
			startOrRestartLoader(LOADER_OFFERS);
			startOrRestartLoader(LOADER_PURCHASES);

			// Setting the flags here as well keeps the reveal block below from firing when the
			// sector loader finishes before the new content arrives.
			mPurchasesLoading = mOffersLoading = mBrandTeaserLoading = mTeaserLoading = true;
		}

		switch (loader.getId()) {
			case LOADER_SECTOR:
				// The sector loader must deliver an ArrayList, or this cast throws
				// ClassCastException.
				fillSections((ArrayList<CTCSector>) data);
				break;
			case LOADER_TEASER:
				fillTeasers((List<CTCTeaser>) data);
				mTeaserLoading = false;
				break;
			case LOADER_BRAND_TEASER:
				fillBrands((List<CTCBrand>) data);
				mBrandTeaserLoading = false;
				break;
			case LOADER_OFFERS:
				fillDeals((List<CTCProduct>) data);
				mOffersLoading = false;
				break;
			case LOADER_PURCHASES:
				showPurchasesButton(data);
				mPurchasesLoading = false;
				break;
			default:
				break;
		}

		// A sector-list result also reaches this check. If no content load is pending, it
		// re-applies the current targets, which are all GONE before any content has loaded.
		if (!mTeaserLoading && !mBrandTeaserLoading && !mOffersLoading && !mPurchasesLoading) {
			mProgressBar.setVisibility(View.GONE);
			updateTargetVisibilities();

			mMapFrame.setVisibility(View.VISIBLE);
			mQuickTutorial.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A null or empty purchase list hides the button; one or more purchases shows it on the next
	 * reveal.
	 */
	private void showPurchasesButton(List<?extends CTCBase> data) {
		if (data != null && !data.isEmpty()) {
			mTargetPurchasesVisibility = View.VISIBLE;
		}
		else {
			mTargetPurchasesVisibility = View.GONE;
		}
	}

	/**
	 * Nothing is released, so views keep showing the last delivered data.
	 */
	@Override
	public void onLoaderReset(Loader<List<?extends CTCBase>> loader) {
	}

	@Override
	public void onResume() {
		super.onResume();

		// The screen is tracked on every resume once the backend id is known. The first tracking
		// per sector happens in fillSections or the sector click.
		if (!StringUtils.isEmpty(mCurrentSectorBackendId)) {
			TrackingHelper.track("screen.sector", "sector.id", mCurrentSectorBackendId);
		}
	}

	/**
	 * Places sectors two per row: an even index inflates a new row and uses its left button, an
	 * odd index uses that row's right button. Five sectors give three rows, and the third row's
	 * right button keeps its inflated state. New rows are appended to whatever sectionLayout
	 * already holds.
	 */
	private void fillSections(ArrayList<CTCSector> result) {
		final LinearLayout sectionLayout = findView(R.id.shop_sections);
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout currentButtonRow = null;
		boolean sectorSelected = false;
		TextView selectedSectorFallbackView = null;

		for (int i = 0; i < result.size(); i++) {
			final CTCSector sector = result.get(i);
			boolean isLeftButton = i % 2 == 0;
			TextView sectorView;
			if (isLeftButton) {
				currentButtonRow = (LinearLayout) inflater.inflate(R.layout.shop_sector_row, sectionLayout, false);
				sectionLayout.addView(currentButtonRow);
				sectorView = findView(currentButtonRow, R.id.botton_shop_sector_left);
			}
			else {
				sectorView = findView(currentButtonRow, R.id.botton_shop_sector_right);
			}
			if (sectorView != null) {
				// The first usable button becomes the fallback in case the remembered sector id is
				// not in the list.
				if (selectedSectorFallbackView == null) {
					selectedSectorFallbackView = sectorView;
				}

				sectorView.setVisibility(View.VISIBLE);

				if (sector.getId() == mCurrentSectorId) {
					sectorSelected = true;

					mCurrentSectorBackendId = sector.getBackendId();
					TrackingHelper.track("screen.sector", "sector.id", mCurrentSectorBackendId);

					mCurrentSectorView = sectorView;
					mCurrentSectorView.setBackgroundResource(R.drawable.button_selector_marker);
				}
				else {
					sectorView.setBackgroundResource(R.drawable.button_selector_light);
				}

				sectorView.setText(sector.getTitle());
				ImageCache.setOrRequestImage(sectorView, sector.getIcon());

				// The final copy lets the anonymous listener capture this particular button.
				final TextView view = sectorView;

				sectorView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mCurrentSectorBackendId = sector.getBackendId();
						TrackingHelper.track("screen.sector", "sector.id", mCurrentSectorBackendId);

						mCurrentSectorId = sector.getId();
						PreferenceHelper.setLastSector(mCurrentSectorId);
						// The previously selected button is unmarked before the clicked one is
						// marked, so only one button carries the marker background.
						if (mCurrentSectorView != null) {
							mCurrentSectorView.setBackgroundResource(R.drawable.button_selector_light);
						}

						mCurrentSectorView = view;
						mCurrentSectorView.setBackgroundResource(R.drawable.button_selector_marker);

						loadSectorContent();
					}
				});
			}
		}

		if (!sectorSelected && selectedSectorFallbackView != null) {
			// performClick runs the listener synchronously. It selects and saves the first sector
			// and reloads content when the remembered id matched nothing.
			selectedSectorFallbackView.performClick();
		}

		// With a single sector there is no choice to offer, so the row area is hidden. An empty
		// list leaves it visible with no rows.
		if (result.size() == 1) {
			sectionLayout.setVisibility(View.GONE);
		}
		else {
			sectionLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A single teaser shows without an indicator, and none hides both. The adapter is created once
	 * with the parent's fragment manager and then reused through setTeasers.
	 */
	private void fillTeasers(List<CTCTeaser> result) {
		if (result != null && result.size() > 0) {
			mTargetTeaserIndicatorVisibility = View.VISIBLE;
			mTargetTeaserVisibility = View.VISIBLE;

			if (result.size() == 1) {
				mTargetTeaserIndicatorVisibility = View.GONE;
			}

			if (mTeaserAdapter == null) {
				mTeaserAdapter = new TeaserAdapter(getFragmentManager(), result);
			}
			mTeaserAdapter.setTeasers(result);
			mTeaserLayout.setAdapter(mTeaserAdapter);
			mTeaserLayout.invalidate();

			// The indicator is reset to page 0 before it is attached to the pager, so a new sector
			// starts at the first page.
			mTeaserIndicator.onPageSelected(0);
			mTeaserIndicator.setViewPager(mTeaserLayout);
			mTeaserIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					TrackingHelper.track("action.teaser.swipe", "position", position);
				}
			});
		}

		else {
			mTargetTeaserIndicatorVisibility = View.GONE;
			mTargetTeaserVisibility = View.GONE;
		}
	}

	/**
	 * Callbacks and their scroll state are replaced on every load, and the strip scrolls back to
	 * the start.
	 */
	private void fillBrands(List<CTCBrand> result) {
		// This cast requires the brand layout's direct parent to be an
		// ObservableHorizontalScrollView.
		ObservableHorizontalScrollView scrollView = (ObservableHorizontalScrollView) mBrandLayout.getParent();

		if (scrollView != null) {
			scrollView.setCallbacks(new ObservableHorizontalScrollView.Callbacks() {

				// Integer.MIN_VALUE marks that no position has been seen yet, so the first scroll
				// report only records its x.
				public int mLastScroll = Integer.MIN_VALUE;
				public boolean mScrollChanged = true;

				@Override
				public void onDownMotionEvent() {}

				@Override
				public void onScrollChanged(int newX) {
					if (mLastScroll > Integer.MIN_VALUE) {
						if (newX != mLastScroll) mScrollChanged = true;
					}
					mLastScroll = newX;
				}

				@Override
				public void onUpOrCancelMotionEvent() {}

				@Override
				public void onEdgeScrolled() {
					// The swipe is tracked at most once per movement. Reaching the edge at x=300
					// tracks and clears the flag; more edge callbacks at 300 do nothing; scrolling
					// to 250 and back sets the flag again, so the next edge event tracks.
					if (mScrollChanged) {
						TrackingHelper.track("action.brandteaser.swipe");
						mScrollChanged = false;
					}
				}
			});

			scrollView.scrollTo(0, 0);
		}

		if (result != null && result.size() > 0) {
			mTargetBrandTeaserVisibility = View.VISIBLE;

			// Slots beyond the result count are hidden, and results beyond the slot count are
			// dropped. With five slots and three brands, slots 0–2 are filled and slots 3–4 are
			// set to GONE. The slot index is stored in the Tag as the tracked position.
			for (int i = 0; i < mBrandLayout.getChildCount() - 1; i++) {
				View child = mBrandLayout.getChildAt(i);

				if (child != null) {
					if (i < result.size()) {
						CTCBrand teaser = result.get(i);
						ImageCache.setOrRequestImage((ImageView) findView(child, R.id.brand_item_image), teaser.getIcon());
						((TextView) findView(child, R.id.brand_item_text)).setText(teaser.getTitle());
						((TextView) findView(child, R.id.brand_item_subtext)).setText(teaser.getSubline());
						child.setVisibility(View.VISIBLE);
						child.setTag(new Tag(i, teaser.getBackendId(), teaser.getId(), teaser.getTitle()));
					}

					else {
						child.setVisibility(View.GONE);
					}
				}
			}
		}

		else {
			mTargetBrandTeaserVisibility = View.GONE;
		}
	}

	/**
	 * Rebuilds the deal cards from scratch, showing at most three: five products give three cards,
	 * two products give two. An empty or null result keeps the old cards but hides the section on
	 * the next reveal.
	 */
	private void fillDeals(List<CTCProduct> result) {
		if (result != null && result.size() > 0) {
			mTargetDealsVisibility = View.VISIBLE;
			int count = 3;

			mDealLayout.removeAllViews();

			for (int i = 0; i < count; i++) {
				if (i < result.size()) {
					CTCProduct deal = result.get(i);
					ProductCardLayout view = new ProductCardLayout(getActivity(), deal);
					view.setTag(new Tag(i, deal.getBackendId(), deal.getId(), deal.getTitle()));
					view.setOnClickListener(this);
					mDealLayout.addView(view);
				}
			}
		}

		else {
			mTargetDealsVisibility = View.GONE;
		}
	}
}
