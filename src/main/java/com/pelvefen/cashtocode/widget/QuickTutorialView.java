/*
 * Shows a small two-image tutorial preview and opens the full TutorialActivity when tapped. The
 * tutorialType XML attribute picks the image set once, at construction.
 */
package com.pelvefen.cashtocode.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelvefen.cashtocode.R;
import com.pelvefen.cashtocode.activity.TutorialActivity;

public class QuickTutorialView extends FrameLayout {

    public QuickTutorialView(final Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        final TypedArray attributes = context.obtainStyledAttributes(attributeSet, R.styleable.QuickTutorialView);
        // Defaults to 0. Only the value 1 swaps in the alternate images; any other value keeps the
        // layout's defaults.
        int tutorialType = attributes.getInt(R.styleable.QuickTutorialView_tutorialType, 0);
        // Recycled right after reading, because the TypedArray is not used again.
        attributes.recycle();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates into this view, so the returned view is this FrameLayout and the lookups below
        // search its children.
        View view = inflater.inflate(R.layout.quicktutorial, this);

        if (tutorialType == 1) {
            ((ImageView) view.findViewById(R.id.quicktutorial_1)).setImageResource(R.drawable.tut_1_small_verlauf);
            ((ImageView) view.findViewById(R.id.quicktutorial_2)).setImageResource(R.drawable.tut_2_small_verlauf);
        }

        // open the full tutorial on click
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, TutorialActivity.class);
                // The tutorial screen is started with this flag set to true, from the context the
                // view was built with.
                intent.putExtra("EXTRA_BACK_INSTEAD_BURGER", true);
                context.startActivity(intent);
            }
        });
    }
}
