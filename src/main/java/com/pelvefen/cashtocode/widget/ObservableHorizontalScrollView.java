/*
 * Horizontal counterpart of ObservableScrollView: it passes scrollX through the inherited
 * onScrollChanged callback, reuses ObservableScrollView.reportTouch for touches, and adds
 * onEdgeScrolled for over-scrolls at either end.
 */
package com.pelvefen.cashtocode.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that reports its horizontal scroll position, the start and end of
 * touches and every scroll against its left or right edge to its {@link Callbacks}.
 */
public class ObservableHorizontalScrollView extends HorizontalScrollView {

    /**
     * Receives the scroll position (here scrollX), the touch events and the edge hits of the view.
     */
    public interface Callbacks extends ObservableScrollView.Callbacks {
        void onEdgeScrolled();
    }

    private Callbacks mCallbacks;

    public ObservableHorizontalScrollView(Context context) {
        super(context);
    }

    public ObservableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Replaces the previous callbacks; null stops the reports.
     */
    public void setCallbacks(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mCallbacks != null) {
            // l is the new horizontal offset; the vertical one is ignored.
            mCallbacks.onScrollChanged(l);
        }
    }

    /**
     * A drag or fling that is clamped at the left or right end counts as an edge hit.
     */
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // Each clamped over-scroll step calls this, so one drag against an edge can report
        // onEdgeScrolled several times.
        if (clampedX && mCallbacks != null) {
            mCallbacks.onEdgeScrolled();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Reported before the scroll view handles the event; the scroll view's result is still
        // returned.
        ObservableScrollView.reportTouch(mCallbacks, ev);
        return super.onTouchEvent(ev);
    }
}
