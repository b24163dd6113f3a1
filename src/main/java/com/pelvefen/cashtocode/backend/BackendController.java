package com.pelvefen.cashtocode.backend;

import android.util.Log;

import com.pelvefen.cashtocode.CTCApplication;
import com.pelvefen.cashtocode.database.DatabaseAdapter;
import com.pelvefen.cashtocode.database.model.CTCDevice;
import com.pelvefen.cashtocode.database.model.CTCTransaction;
import com.pelvefen.cashtocode.util.StringUtils;
import com.pelvefen.cashtocode.util.TimeUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Controller class of Backend module
 * <p/>
 * This class is in charge of calling the backend service and abstract
 * the implementation of how it is done
 */
public class BackendController {

    private static final String LOG_TAG = BackendController.class.getSimpleName();

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final BackendController mInstance = new BackendController();

    private Timer mPollTimer;

    /**
     * Index into mDelays for the next automatic pull. A manual pull sets it to 0 and
     * continuePolling increments it.
     */
    private int mDelayCount;

    /**
     * Delays to wait when retrying (in ms)
     */
    private static final long[] mDelays = {
            TimeUtils.msFromSeconds(5),
            TimeUtils.msFromSeconds(10),
            TimeUtils.msFromSeconds(15),
            TimeUtils.msFromSeconds(20),
            TimeUtils.msFromSeconds(30),
            TimeUtils.msFromSeconds(60),
            TimeUtils.msFromSeconds(90),
            TimeUtils.msFromSeconds(120),
            TimeUtils.msFromSeconds(180),
            TimeUtils.msFromSeconds(240),
            TimeUtils.msFromSeconds(300)
    };

    /**
     * Private constructor -> singleton
     */
    private BackendController() {

    }

    /**
     * Fetch instance function
     *
     * @return the singleton
     */
    public static BackendController getInstance() {
        return mInstance;
    }

    /**
     * On app first run, this should be called to do all the initial calls to sync with
     * the backend service
     */
    public void startInitialSync() {
        // Both calls pass true. Content syncs whatever the last sync time was, and the transaction
        // pull fetches the full list with the delay sequence restarted.
        triggerContentSync(true);
        triggerTransactionPull(true);
    }

    /**
     * reset true: a manual pull that fetches all transactions. reset false: a timer pull that only
     * asks for IN_PROGRESS ids.
     */
    public void triggerTransactionPull(final boolean reset) {

        if (reset) {
            // Not an automatic pull: restart the delay sequence.
            mDelayCount = 0;
        }

        // Runs off the calling thread because it reads the database.
        CTCApplication.execute(new Runnable() {
            @Override
            public void run() {
                RuntimeExceptionDao<CTCTransaction, Integer> trxDao = DatabaseAdapter.getInstance().getTransactionDao();
                CTCDevice device = DatabaseAdapter.getDevice();

                if (StringUtils.isEmpty(device.getBackendId())) {
                    // If the device isn't registered yet, we can't pull transactions.
                    continuePolling();
                    return;
                }

                List<CTCTransaction> inProgress = trxDao.queryForEq("state", "IN_PROGRESS");
                String[] statusListFilter = new String[inProgress.size()];
                int n = 0;
                for (CTCTransaction trx : inProgress) {
                    statusListFilter[n++] = trx.getBackendId();
                }
                // Polling stops only on an automatic pull with nothing in progress. The first poll
                // after a reset (count 0) still fetches.
                if (statusListFilter.length == 0 && mDelayCount != 0 && !reset) { // nothing left to poll
                    return;
                }

                // All in-progress ids go into one request, e.g. {"a","b"} becomes ?id=a,b. The
                // array is never empty here.
                if (statusListFilter.length > 0 && !reset) {
                    CTCApplication.getBackendQueue().add(BackendRequestFactory.getStatusTransactionsRequest(device.getBackendId(), statusListFilter));
                } else {
                    CTCApplication.getBackendQueue().add(BackendRequestFactory.getAllTransactionsRequest(device.getBackendId()));
                }
                // Schedules the next timer pull; the check above ends the polling once nothing is
                // IN_PROGRESS.
                continuePolling();
            }
        });
    }

    private void triggerContentSync(boolean force) {

        // 0 means content has never been synced.
        long lastSync = DatabaseAdapter.getSync().getLastSync();

        if (force || syncNeeded(lastSync)) {
            new SyncCommand().execute();
        } else {
            delaySync(lastSync);
        }
    }

    /**
     * Schedules the next sync in 24 hours after the last sync.
     *
     * @param lastSync The timestamp of the last performed sync
     */
    private void delaySync(long lastSync) {
        // 86400000 ms is 24 hours. The delay is never negative, because this only runs when
        // syncNeeded returned false.
        long nextSync = lastSync + 86400000L;
        long delay = nextSync - System.currentTimeMillis();

        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                new SyncCommand().execute();
            }
        }, delay);
    }

    private boolean syncNeeded(long lastSync) {
        // A last sync exactly 24 hours ago does not count as due yet.
        return lastSync == 0 || lastSync + 86400000L < System.currentTimeMillis();
    }

    public long getPullDelay(int delayCount) {
        // Clamps to the last entry: count 0 gives 5 s, 3 gives 20 s, and 25 gives 300 s.
        return mDelays[Math.min(delayCount, mDelays.length - 1)];
    }

    public void continuePolling() {
        // Post-increment: uses the current count, then advances it for the next retry.
        long delay = getPullDelay(mDelayCount++);
        // Cancels any pending poll, so at most one timer pull is waiting.
        if (mPollTimer != null) mPollTimer.cancel();

        mPollTimer = new Timer();
        mPollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                triggerTransactionPull(false);
            }
        }, delay);

        Log.e(LOG_TAG, "Delayed for " + delay + "ms");
    }
}
