/*
 * Builds a navigation drawer entry from XML attributes: the constructor reads an optional icon and
 * text resource, inflates the item layout and overrides its icon and label when given; select()
 * then marks the entry with a dark background and shows its highlight and shadow views.
 */
package com.pelvefen.cashtocode.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvefen.cashtocode.R;

public class DrawerItem extends FrameLayout {

	private final int mSelectedBackground;
	private final View mContent;
	private final View mHighlight;
	private final View mShadow;

	public DrawerItem(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.DrawerItem);
		// A result of 0 means the attribute is absent, and the layout's own icon or text is kept.
		final int icon = attr.getResourceId(R.styleable.DrawerItem_icon, 0);
		final int text = attr.getResourceId(R.styleable.DrawerItem_text, 0);
		// Both resource ids are read before recycling, as the typed array must not be used
		// afterwards.
		attr.recycle();

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the layout and returns the root, so mContent is
		// this item itself and select() colours the whole entry.
		mContent = inflater.inflate(R.layout.drawer_item, this);
		mHighlight = mContent.findViewById(R.id.drawer_item_highlight);
		mShadow = mContent.findViewById(R.id.drawer_item_shadow);

		mSelectedBackground = context.getResources().getColor(R.color.navdrawer_dark);

		if (icon != 0)
			((ImageView) mContent.findViewById(R.id.drawer_item_icon)).setImageResource(icon);
		if (text != 0)
			((TextView) mContent.findViewById(R.id.drawer_item_text)).setText(text);
	}

	public void select() {
		mContent.setBackgroundColor(mSelectedBackground);
		mHighlight.setVisibility(VISIBLE);
		mShadow.setVisibility(VISIBLE);
	}

}
