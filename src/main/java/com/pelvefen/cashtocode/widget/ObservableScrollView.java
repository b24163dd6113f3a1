/*
 * ScrollView that forwards its vertical offset and the start and end of touches to one Callbacks
 * listener. The static reportTouch holds the touch mapping and is shared with
 * ObservableHorizontalScrollView in this package.
 */
package com.pelvefen.cashtocode.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its vertical scroll position and the start and end of touches to
 * its {@link Callbacks} (used for the parallax headers).
 */
public class ObservableScrollView extends ScrollView {

    /**
     * Receives the scroll position and the touch events of the view.
     */
    public interface Callbacks {
        void onScrollChanged(int scrollY);

        void onDownMotionEvent();

        void onUpOrCancelMotionEvent();
    }

    private Callbacks mCallbacks;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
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
            // t is the new vertical offset, e.g. 120 after scrolling 120 px down from the top.
            mCallbacks.onScrollChanged(t);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches are reported before the ScrollView handles them, whatever it returns.
        reportTouch(mCallbacks, ev);
        return super.onTouchEvent(ev);
    }

    /**
     * Tells the callbacks of the start and end of a touch; the horizontal view reports through it
     * too.
     */
    static void reportTouch(Callbacks callbacks, MotionEvent ev) {
        if (callbacks != null) {
            // getActionMasked strips the pointer index, so a second finger's POINTER_DOWN or
            // POINTER_UP counts as neither down nor up; MOVE and other actions are ignored.
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    callbacks.onDownMotionEvent();
                    break;
                case MotionEvent.ACTION_UP:
                // A cancel, e.g. when a parent takes over the gesture, ends the touch like an up,
                // so listeners are not left waiting.
                case MotionEvent.ACTION_CANCEL:
                    callbacks.onUpOrCancelMotionEvent();
                    break;
            }
        }
    }
}
