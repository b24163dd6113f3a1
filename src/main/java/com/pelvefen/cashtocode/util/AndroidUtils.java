/*
 * Static helpers that wrap Android framework and Play services calls: dp conversion, a one-button
 * dialog, Play services and network checks, hiding the keyboard and a mail chooser. None of them
 * keeps state; the network check reaches the system through the application instance, the others
 * through the Context or Activity they receive.
 */
package com.pelvefen.cashtocode.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.pelvefen.cashtocode.CTCApplication;
import com.pelvefen.cashtocode.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Small helpers around the Android framework.
 */
public final class AndroidUtils {

    private AndroidUtils() {
    }

    /**
     * Converts dp to pixels with the display density of the device.
     */
    public static float getPxFromDp(float dp) {
        // Uses the system display metrics instead of a Context, so it works anywhere; e.g. at
        // density 2.0, 16 dp gives 32.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * A dialog that shows the instructions of a product, closed with OK.
     */
    public static AlertDialog getInstructionDialog(Context context, String instruction) {
        return new AlertDialog.Builder(context)
                .setMessage(instruction)
                .setPositiveButton(R.string.ok, null)
                .create();
    }

    public static boolean playServicesAvailable(Context context) {
        // Any code other than SUCCESS counts as unavailable, including codes the user could
        // resolve by updating.
        return getPlayServiceResultCode(context) == ConnectionResult.SUCCESS;
    }

    public static int getPlayServiceResultCode(Context context) {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
    }

    public static void hideKeyboard(Activity activity, View view) {
        // A null view, e.g. when nothing has focus, makes this a no-op.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * True when the device has a connected network.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) CTCApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no default network, which counts as offline.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Opens a mail app, chosen by the user, with address, subject and body filled in.
     */
    public static void fireSendEmailIntent(Activity activity, String chooserTitle, String address, String subject, String body) {
        // The mailto URI limits the targets to mail apps; the address also goes into EXTRA_EMAIL
        // for apps that read only the extra.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        // The chooser is shown even when a default mail app is set.
        activity.startActivity(Intent.createChooser(intent, chooserTitle));
    }
}
