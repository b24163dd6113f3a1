/*
 * Text span that draws and measures its characters in the ClanPro Medium or Book typeface loaded
 * from the app's assets. Each typeface is loaded on first use and kept in a static field, so later
 * spans of that type share it. Both measuring and drawing set the same typeface and subpixel flag,
 * so text positioned during layout matches what is drawn.
 */
package com.pelvefen.cashtocode.font;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class CustomTypefaceSpan extends  MetricAffectingSpan {

    /**
     * TYPE_BOOK is 2, one above TYPE_MEDIUM.
     */
    public static int TYPE_MEDIUM = 1;
    public static int TYPE_BOOK = TYPE_MEDIUM + 1;

    /**
     * Static, so the cached typefaces outlive any one span or Context.
     */
    private static Typeface TYPEFACE_MEDIUM;
    private static Typeface TYPEFACE_BOOK;

    private Typeface mTypeface;

    public CustomTypefaceSpan(final Context context, final int type) {
        super();

        // A type other than TYPE_MEDIUM or TYPE_BOOK leaves mTypeface null, and passing null to
        // setTypeface makes the paint use the default typeface.
        if (type == TYPE_MEDIUM) {
            if (TYPEFACE_MEDIUM == null) {
                TYPEFACE_MEDIUM = Typeface.createFromAsset(context.getAssets(), "fonts/ClanPro-Medium.otf");
            }
            mTypeface = TYPEFACE_MEDIUM;
        } else if (type == TYPE_BOOK) {
            if (TYPEFACE_BOOK == null) {
                TYPEFACE_BOOK = Typeface.createFromAsset(context.getAssets(), "fonts/ClanPro-Book.otf");
            }
            mTypeface = TYPEFACE_BOOK;
        }
    }

    /**
     * @see android.text.style.MetricAffectingSpan#updateMeasureState(android.text.TextPaint)
     */
    @Override
    public void updateMeasureState(final TextPaint ds) {
        ds.setTypeface(mTypeface);

        // OR keeps the paint's existing flags and adds subpixel positioning.
        ds.setFlags(ds.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    /**
     * @see android.text.style.MetricAffectingSpan#updateDrawState(android.text.TextPaint)
     */
    @Override
    public void updateDrawState(final TextPaint tp) {
        tp.setTypeface(mTypeface);

        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
