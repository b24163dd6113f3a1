package com.pelvefen.cashtocode.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import com.pelvefen.cashtocode.R;
import com.pelvefen.cashtocode.activity.SplashActivity;

public class SyncResultBroadcastReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = SyncResultBroadcastReceiver.class.getSimpleName();

    private ActionBarActivity mActivity = null;

    /**
     * Receive Contentful sync status broadcasts for the registered ActionBarActivity.
     * <p/>
     * Logs the sync result and notifies the activity if it is a SplashActivity.
     *
     * @param context
     * @param intent
     */

    @Override
    public void onReceive(Context context, Intent intent) {

        // Broadcasts that arrive before setCallback, or after null is set, are dropped. The
        // activity is also needed to resolve the log strings.
        if (intent != null && mActivity != null) {

            // Any action other than the two sync results still reaches syncFinished, and it is
            // reported as a success.
            boolean hadErrors = false;

            if ("CONTENTFUL_SYNC_FINISHED_SUCCESS".equals(intent.getAction())) {
                // log success
                Log.d(LOG_TAG, mActivity.getString(R.string.crouton_sync_successful));
            } else if ("CONTENTFUL_SYNC_FINISHED_ERROR".equals(intent.getAction())) {
                // log error with response code
                int responseCode = intent.getIntExtra("EXTRA_CONTENTFUL_SYNC_FINISHED_ERROR_CODE", -1);
                hadErrors = true;
                // An error broadcast without the code extra is logged as -1.
                Log.d(LOG_TAG, mActivity.getString(R.string.crouton_sync_error, responseCode));
            }

            // check that the current activity is a splash activity
            if (mActivity instanceof SplashActivity) {
                ((SplashActivity) mActivity).syncFinished(hadErrors);
            }
        }

    }

    /**
     * This method sets the hosting ActionBarActivity that receives the sync result.
     *
     * @param activity The hosting ActionBarActivity.
     */
    public void setCallback(ActionBarActivity activity) {
        // Passing null stops all handling until a new activity is set.
        mActivity = activity;
    }

}
