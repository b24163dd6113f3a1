/*
 * Custom view that draws page dots for a ViewPager. setViewPager registers the view as a
 * page-change listener and reads the current page; onPageSelected updates that page and redraws,
 * while onMeasure and onDraw read the page count from the pager's adapter each time. Dot size and
 * gap are fixed in dp and turned into pixels once in the constructor.
 */
package com.pelvefen.cashtocode.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one dot per page of a ViewPager, the current page's dot highlighted. The indicator adds
 * itself to the pager's page-change listeners (listeners already set on the pager stay in
 * place) and forwards every event to the listener given with
 * {@link #setOnPageChangeListener(ViewPager.OnPageChangeListener)}.
 */
public class GalleryPageIndicator extends View implements ViewPager.OnPageChangeListener {

    private static final int DOT_SIZE_DP = 8;
    private static final int DOT_GAP_DP = 8;
    /**
     * Opaque ARGB colours of the current dot and of the others.
     */
    private static final int COLOR_SELECTED = 0xFF333333;
    private static final int COLOR_NORMAL = 0xFFBBBBBB;

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    /**
     * Index of the highlighted dot; a value at or past the page count highlights none.
     */
    private int mCurrentPage;

    private final Paint mPaintSelected = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintNormal = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDotSize;
    private final float mDotGap;

    public GalleryPageIndicator(Context context) {
        this(context, null);
    }

    public GalleryPageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GalleryPageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final float density = getResources().getDisplayMetrics().density;
        // Pixels per dot and per gap, e.g. 16 px each at density 2.
        mDotSize = DOT_SIZE_DP * density;
        mDotGap = DOT_GAP_DP * density;
        mPaintSelected.setColor(COLOR_SELECTED);
        mPaintNormal.setColor(COLOR_NORMAL);
    }

    /**
     * Binds the indicator to the pager. It can be called again with the same or another pager,
     * e.g. after the pager got new pages; the current page is taken from the pager.
     */
    public void setViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            // Unregistering from the old pager first keeps one pager from calling this view twice
            // after repeated binds.
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        if (mViewPager != null) {
            mViewPager.addOnPageChangeListener(this);
            mCurrentPage = mViewPager.getCurrentItem();
        }
        // The page count may differ from before, so the size is measured again and the dots
        // redrawn.
        requestLayout();
        invalidate();
    }

    /**
     * The listener that gets the pager's page-change events through this indicator.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    private int getPageCount() {
        // Without a pager or an adapter there are no dots: the width is only the padding and
        // onDraw draws nothing.
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return 0;
        }
        return mViewPager.getAdapter().getCount();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int count = getPageCount();
        // The dots get gaps only between them, e.g. 5 pages at density 2: 5 x 16 + 4 x 16 = 144 px
        // plus padding; resolveSize keeps the result within the parent's limits.
        final int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight()
                + count * mDotSize + Math.max(0, count - 1) * mDotGap);
        final int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + mDotSize);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int count = getPageCount();
        if (count == 0) {
            return;
        }
        // The row of dots is centred in the view.
        final float rowWidth = count * mDotSize + (count - 1) * mDotGap;
        final float radius = mDotSize / 2;
        // Centred start plus one radius gives the first dot's centre, e.g. a 200 px view without
        // padding and a 144 px row starts at 28 + 8 = 36, then steps 32 px: 36, 68, 100, 132, 164.
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2 + radius;
        final float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2.0f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x, y, radius, i == mCurrentPage ? mPaintSelected : mPaintNormal);
            x += mDotSize + mDotGap;
        }
    }
}
