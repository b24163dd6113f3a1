/*
 * Declares the one hook that applies a font to a root view and its descendants; subclasses supply
 * the body.
 */
package com.pelvefen.cashtocode.font;

import android.content.Context;
import android.view.View;

/**
 * Applies one font family to a view tree.
 */
public abstract class FontFactory {

    public abstract void onFontApply(final Context context, final View rootView);
}
