/*
 * Copies text to and reads text from the system clipboard. At run time it picks, by the device's
 * SDK level, either the ClipData-based android.content.ClipboardManager or the older
 * android.text.ClipboardManager.
 */
package com.pelvefen.cashtocode.util;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

/**
 * Helper class for handling API differences regarding the ClipboardManager.
 */
public final class ClipboardUtils {

    /**
     * Private so that the class is used only through its static methods.
     */
    private ClipboardUtils() { }

    /**
     * TargetApi quiets lint about the newer API, which runs only behind the runtime check; the
     * deprecation warning comes from the old clipboard class.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @SuppressWarnings("deprecation")
    public static void putText(Context ctx, CharSequence text) {
        if (isHoneycombOrNewer()) {
            ClipboardManager clipboard = (ClipboardManager)
                   ctx.getSystemService(Context.CLIPBOARD_SERVICE);

            // "cashtocode" is only the clip's label; the text itself is stored as plain text.
            ClipData clip = ClipData.newPlainText("cashtocode", text);
            clipboard.setPrimaryClip(clip);
        }
        else {
            android.text.ClipboardManager clipboard =
                (android.text.ClipboardManager) ctx.getSystemService(
                        Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @SuppressWarnings("deprecation")
    public static CharSequence getText(Context ctx) {
        CharSequence text;

        if (isHoneycombOrNewer()) {
            ClipboardManager clipboard = (ClipboardManager)
                ctx.getSystemService(Context.CLIPBOARD_SERVICE);

            // the clipboard may be empty
            ClipData clip = clipboard.getPrimaryClip();
            // Only the first item is read, and getText also gives null for an item that holds a
            // URI or an intent instead of text.
            text = (clip != null && clip.getItemCount() > 0) ? clip.getItemAt(0).getText() : null;
        }
        else {
            android.text.ClipboardManager clipboard =
                (android.text.ClipboardManager) ctx.getSystemService(
                        Context.CLIPBOARD_SERVICE);

            text = clipboard.getText();
        }

        return text;
    }

    private static boolean isHoneycombOrNewer() {
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB);
    }
}
