/*
 * Starts the content sync and the device sync, waits for the result broadcast of the content sync,
 * and then decides where to go. It posts a restart notification when nothing was ever synced,
 * opens the tutorial on the first start, and otherwise opens the shop. SyncResultBroadcastReceiver
 * calls syncFinished through the callback set here. Clearing that callback in syncFinished and
 * onDestroy keeps a second or late result from acting on a finished activity. The device sync runs
 * on its own, and its outcome has no effect on where the app goes.
 */
package com.pelvefen.cashtocode.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import com.pelvefen.cashtocode.CTCApplication;
import com.pelvefen.cashtocode.R;
import com.pelvefen.cashtocode.backend.BackendController;
import com.pelvefen.cashtocode.broadcast.SyncResultBroadcastReceiver;
import com.pelvefen.cashtocode.database.DatabaseAdapter;
import com.pelvefen.cashtocode.util.NotificationUtils;
import com.pelvefen.cashtocode.util.PreferenceHelper;

/**
 * Launcher, also opened by the notifications. Syncs the content and the device, then goes on to
 * the tutorial on the first start, else to the shop.
 */
public class SplashActivity extends ActionBarActivity {

    private static final String LOG_TAG = SplashActivity.class.getSimpleName();

    /**
     * While its callback is set, it points back to this activity.
     */
    private final SyncResultBroadcastReceiver mSyncResultReceiver = new SyncResultBroadcastReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getSupportActionBar().hide();

        // This start retries the sync, so a restart notification left from a failed one goes.
        NotificationUtils.cancelRestartNotification();

        // Registered before the sync starts, so its result cannot be missed.
        mSyncResultReceiver.setCallback(this);
        IntentFilter filter = new IntentFilter("CONTENTFUL_SYNC_FINISHED_SUCCESS");
        filter.addAction("CONTENTFUL_SYNC_FINISHED_ERROR");
        CTCApplication.registerLocalBroadcastReceiver(mSyncResultReceiver, filter);

        BackendController.getInstance().startInitialSync();
        // Not waited for: the device listener stores its outcome, and navigation depends only on
        // the content sync.
        CTCApplication.triggerDeviceSync();
    }

    @Override
    protected void onDestroy() {
        mSyncResultReceiver.setCallback(null);
        CTCApplication.unregisterLocalBroadcastReceiver(mSyncResultReceiver);
        super.onDestroy();
    }

    /**
     * Called by SyncResultBroadcastReceiver when the content sync has ended.
     */
    public void syncFinished(boolean hadErrors) {
        // Only the first result leads on.
        mSyncResultReceiver.setCallback(null);

        if (hadErrors && DatabaseAdapter.getSync().getLastSync() == 0) {
            // No content was ever synced, so there is nothing to show: the restart notification
            // brings the user back here to try again.
            Log.w(LOG_TAG, "First sync failed, nothing to show");
            NotificationUtils.createRestartNotification();
        } else if (PreferenceHelper.isFirstStartup()) {
            Intent intent = new Intent(this, TutorialActivity.class);
            intent.putExtra(TutorialActivity.KEY_FIRST_START, true);
            startActivity(intent);
        } else {
            startActivity(new Intent(this, ShopActivity.class));
        }
        // The activity finishes in every branch, so Back never returns to the splash. After a
        // failed first sync the app closes, and only the notification leads back.
        finish();
    }
}
