/*
 * Adapts ClickableSpan to a listener that takes no View, so link handlers need not know which
 * widget was clicked.
 */
package com.pelvefen.cashtocode.util;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable text span that hands the click on to a listener without arguments.
 */
public class ClickSpan extends ClickableSpan {

    public interface OnClickListener {
        void onClick();
    }

    private final OnClickListener mListener;

    public ClickSpan(OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View widget) {
        // A null listener leaves the span clickable, but its clicks do nothing.
        if (mListener != null) {
            mListener.onClick();
        }
    }
}
