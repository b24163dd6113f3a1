/*
 * Applies the "ClanPro" font to a whole view tree through the shared FontManager.
 */
package com.pelvefen.cashtocode.font;

import android.content.Context;
import android.view.View;

public class ClanProFontFactory extends FontFactory {

    @Override
    public void onFontApply(final Context context, final View rootView) {
        FontManager.getInstance().applyFont(rootView, "ClanPro");
    }
}
