package com.pelvefen.cashtocode.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvefen.cashtocode.R;

/**
 * Custom view of single Tab element, which containes tab text and select area
 */
public class TabLayout extends RelativeLayout {

    private TextView mTabText;

    private LinearLayout mSelectedTab;

    private ImageView mGradient;

    public TabLayout(final Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.tab, this);

        mTabText = (TextView) view.findViewById(R.id.tab);
        mSelectedTab = (LinearLayout) view.findViewById(R.id.selected_tab);
        mGradient = (ImageView) view.findViewById(R.id.gradient);
    }

    /**
     * Sets tab text
     *
     * @param text string
     */
    public void setTabText(String text) {
        mTabText.setText(text);
    }

    /**
     * Highlight the area, needs to be called on current element on tab selection
     */
    public void setSelected() {
        // This no-argument overload only shows the highlight area; it does not change the view's
        // own selected state.
        mSelectedTab.setVisibility(VISIBLE);
    }

    /**
     * Hide highlight area, needs to be called on all element, except current on tab selection
     */
    public void setUnselected() {
        // INVISIBLE rather than GONE keeps the highlight's space, so the tab text stays in place
        // when the selection changes.
        mSelectedTab.setVisibility(INVISIBLE);
    }

    /**
     * False keeps the gradient's space reserved.
     */
    public void setGradientVisible(boolean visible) {
        if (visible) {
            mGradient.setVisibility(VISIBLE);
        } else {
            mGradient.setVisibility(INVISIBLE);
        }
    }
}
