/*
 * Keeps a frame layout at a width-to-height ratio read from the ratio attribute, defaulting to 1.
 * onMeasure finds which side the parent fixes exactly, derives the other side from it, and lets
 * FrameLayout measure with both sizes exact; when neither side is exact it measures normally.
 */
package com.pelvefen.cashtocode.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pelvefen.cashtocode.R;

/**
 * A frame layout which can resize relative to another dimension so that it fits a certain
 * ratio.
 */
public class FixedRatioFrameLayout extends FrameLayout {

    private final float mRatio;

    public FixedRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.FixedRatioFrameLayout);
        if (attr != null) {
            mRatio = attr.getFloat(R.styleable.FixedRatioFrameLayout_ratio, 1.0f);
            attr.recycle();
        } else {
            mRatio = 1.0f;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int wSize = MeasureSpec.getSize(widthMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);
        boolean adjustWidth;

        // An exact height drives the width unless the width is also exact and nonzero; an exact
        // width of zero counts as unset, so it is computed from the height.
        if (hMode == MeasureSpec.EXACTLY) {
            if (wMode == MeasureSpec.EXACTLY) {
                if (wSize == 0) {
                    adjustWidth = true;
                } else {
                    adjustWidth = false;
                }
            } else {
                adjustWidth = true;
            }
        } else {
            if (wMode != MeasureSpec.EXACTLY) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            } else {
                adjustWidth = false;
            }
        }

        if (adjustWidth) {
            // Width is height times ratio, e.g. height 200 with ratio 1.5 gives width 300.
            super.onMeasure(
                    MeasureSpec.makeMeasureSpec((int) (hSize * mRatio), MeasureSpec.EXACTLY),
                    heightMeasureSpec);
        } else {
            // Height is width divided by ratio, e.g. width 300 with ratio 1.5 gives height 200.
            super.onMeasure(
                    widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec((int) (wSize / mRatio), MeasureSpec.EXACTLY));
        }
    }
}
