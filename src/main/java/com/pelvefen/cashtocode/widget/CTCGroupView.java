/*
 * Shows one group as an inflated row whose title comes from the group, optionally hiding the title
 * placeholder; the hide flag must be stored before the group is set, because inflation reads it.
 */
package com.pelvefen.cashtocode.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvefen.cashtocode.R;
import com.pelvefen.cashtocode.database.model.CTCGroup;

public class CTCGroupView extends LinearLayout {
    private boolean mHidePlaceholder = false;
    private CTCGroup mGroup;

    /**
     * Create a Group View. If hidePlaceholder is true, placeholder
     * will be hidden.
     */
    public CTCGroupView(Context context, CTCGroup group, boolean hidePlaceholder) {
        super(context);
        // Assigned before setGroup, since initView reads this flag while inflating.
        mHidePlaceholder = hidePlaceholder;
        setGroup(group);
    }

    public CTCGroupView(Context context, CTCGroup group) {
        this(context, group, false);
    }

    void setGroup(CTCGroup group) {
        mGroup = group;
        initView();
    }

    private void initView() {
        // With a null group nothing is inflated and the layout stays empty.
        if (mGroup != null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.ctc_group_view, this, true);
            if (mHidePlaceholder) {
                findViewById(R.id.ctc_group_title_placeholder).setVisibility(GONE);
            }
            ((TextView) findViewById(R.id.ctc_group_title)).setText(mGroup.getTitle());
        }
    }
}
