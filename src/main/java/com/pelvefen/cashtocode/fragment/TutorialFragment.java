/*
 * Shows one of four tutorial screens, chosen by the index in its arguments. setArguments copies
 * TUTORIAL_INDEX into mIndex, and a missing index leaves the bare layout. Each row of
 * mScreenContent holds a number image, a symbol image, a title string and an explanation string,
 * in that order.
 */
package com.pelvefen.cashtocode.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvefen.cashtocode.R;

public class TutorialFragment extends BaseFragment {

    private static final String LOG_TAG = TutorialFragment.class.getSimpleName();

    public static final String TUTORIAL_INDEX = "TUTORIAL_INDEX";

    /**
     * -1 means no index; valid values are 0 to 3, one per row of mScreenContent.
     */
    private int mIndex = -1;

    // Drawables and strings for each tutorial screen
    private static final int[][] mScreenContent = {
            {
                    R.drawable.tutorial_number_1, R.drawable.tutorial_symbol_1,
                    R.string.tutorial_title_1, R.string.tutorial_explanation_1
            },
            {
                    R.drawable.tutorial_number_2, R.drawable.tutorial_symbol_2,
                    R.string.tutorial_title_2, R.string.tutorial_explanation_2
            },
            {
                    R.drawable.tutorial_number_3, R.drawable.tutorial_symbol_3,
                    R.string.tutorial_title_3, R.string.tutorial_explanation_3
            },
            {
                    R.drawable.tutorial_number_4, R.drawable.tutorial_symbol_4,
                    R.string.tutorial_title_4, R.string.tutorial_explanation_4
            },
    };

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // The index is read as soon as arguments are set, so it is ready before onCreateView.
        mIndex = args.getInt(TUTORIAL_INDEX, -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.fragment_tutorial, container, false);

        if (mIndex == -1) {
            //nothing to do
            return view;
        }

        // The first screen hides its left arrow and the last, index 3, hides its right one. For
        // example, index 2 shows row 2 (number_3, symbol_3, title_3, explanation_3) with both
        // arrows.
        if (mIndex == 0) {
            findView(view, R.id.tutorial_arrow_left).setVisibility(View.GONE);
        } else if (mIndex == 3) {
            findView(view, R.id.tutorial_arrow_right).setVisibility(View.GONE);
        }

        // Columns 0 and 1 are drawables for the image views; columns 2 and 3 are string resources
        // for the text views.
        findView(view, R.id.tutorial_number, ImageView.class).setImageResource(mScreenContent[mIndex][0]);
        findView(view, R.id.tutorial_symbol, ImageView.class).setImageResource(mScreenContent[mIndex][1]);
        findView(view, R.id.tutorial_title, TextView.class).setText(mScreenContent[mIndex][2]);
        findView(view, R.id.tutorial_explanation, TextView.class).setText(mScreenContent[mIndex][3]);

        return view;
    }
}
