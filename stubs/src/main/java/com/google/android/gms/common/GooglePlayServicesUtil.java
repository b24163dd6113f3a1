/*
 * Stand-in for Play Services' GooglePlayServicesUtil (Play Services is not served by any
 * registry). A stand-in: the services it answers for are the stand-ins built into the app, so they
 * are always available; the error dialog is a plain AlertDialog.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {

    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * A dialog that tells the error code; its button only closes it (there is nothing to install
     * or update), so requestCode never comes back.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        // Every code, even SUCCESS, gets a dialog; Play Services returns null for an unresolvable
        // error.
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services are not available (error " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
