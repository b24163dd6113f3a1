/*
 * Turns part of a TextView's text into a link that calls a ClickSpan listener, by wrapping the
 * current text in a span and making sure the view routes touches to spans.
 */
package com.pelvefen.cashtocode.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.widget.TextView;

public final class RichTextUtils {

    private RichTextUtils() {
    }

    /**
     * Makes the first occurrence of clickableText in the view's current text clickable. Text that
     * does not contain it is left as it is.
     */
    public static void clickify(TextView view, String clickableText, ClickSpan.OnClickListener listener) {
        CharSequence text = view.getText();
        // Matching is exact and case-sensitive on the plain text.
        int start = text.toString().indexOf(clickableText);
        if (start < 0) {
            return;
        }

        // Copying the current text keeps the spans it already has, so several clickify calls on
        // one view add up.
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new ClickSpan(listener), start, start + clickableText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(spannable);

        // Without a link movement method the span gets no clicks.
        MovementMethod movementMethod = view.getMovementMethod();
        if (!(movementMethod instanceof LinkMovementMethod)) {
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
