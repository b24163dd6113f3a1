/*
 * Walks a view tree recursively and gives every TextView a Typeface loaded from the app's assets.
 * The single process-wide instance caches each Typeface by file name. Whether text is bold is read
 * from the view's current typeface before that typeface is replaced.
 */
package com.pelvefen.cashtocode.font;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets a font family from assets/fonts on every TextView of a view tree. Bold text gets
 * "fonts/FAMILY-Medium.otf", all other text "fonts/FAMILY-Book.otf" (the files CustomTypefaceSpan
 * uses too).
 */
public final class FontManager {

    /**
     * The instance is created eagerly, so getInstance needs no locking. The map below is a plain
     * HashMap with no synchronization.
     */
    private static final FontManager mInstance = new FontManager();

    /**
     * Each font file is loaded once per process.
     */
    private final Map<String, Typeface> mTypefaces = new HashMap<>();

    private FontManager() {
    }

    public static FontManager getInstance() {
        return mInstance;
    }

    public void applyFont(View rootView, String family) {
        // A ViewGroup is not itself a TextView, so only its children are visited. Any view that is
        // neither a group nor a TextView is left as it is.
        if (rootView instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) rootView;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyFont(group.getChildAt(i), family);
            }
        } else if (rootView instanceof TextView) {
            TextView textView = (TextView) rootView;
            // A view that already has one of these fonts keeps it: they are not bold themselves.
            if (mTypefaces.containsValue(textView.getTypeface())) {
                return;
            }
            // A null typeface counts as regular. For example, a bold view with family "Foo" gets
            // the key "Foo-Medium", which is loaded from fonts/Foo-Medium.otf.
            boolean bold = textView.getTypeface() != null && textView.getTypeface().isBold();
            textView.setTypeface(getTypeface(textView.getContext(), family + (bold ? "-Medium" : "-Book")));
        }
    }

    private Typeface getTypeface(Context context, String name) {
        Typeface typeface = mTypefaces.get(name);
        if (typeface == null) {
            // createFromAsset throws if the file is missing, and in that case nothing is put into
            // the cache.
            typeface = Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s.otf", name));
            mTypefaces.put(name, typeface);
        }
        return typeface;
    }
}
