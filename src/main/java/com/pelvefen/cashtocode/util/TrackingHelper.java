/*
 * Reports analytics events to Flurry, Adjust and Google Analytics through static methods that
 * share state for the whole process. Each track or trackTimed call wraps its name and parameters
 * in a TrackingEvent, which always adds the "device.id" parameter taken from DatabaseAdapter, and
 * passes it to the Flurry or Adjust tracker. Timed Flurry events and Adjust revenue events keep
 * in-memory state between calls. trackActivityStart must run before trackActivityStop, because
 * only the start call fills in the EasyTracker.
 */
package com.pelvefen.cashtocode.util;

import com.adjust.sdk.Adjust;
import com.android.volley.VolleyError;
import com.flurry.android.FlurryAgent;
import com.pelvefen.cashtocode.CTCApplication;
import com.pelvefen.cashtocode.activity.AbstractBaseActivity;
import com.pelvefen.cashtocode.database.DatabaseAdapter;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TrackingHelper {

    private static final String LOG_TAG = TrackingHelper.class.getSimpleName();
    /**
     * Both trackers are stateless except for FlurryTracker's list of open timed events, so one
     * shared instance of each serves every caller.
     */
    private static final FlurryTracker mFlurryTracker = new FlurryTracker();
    private static final AdjustTracker mAdjustTracker = new AdjustTracker();
    /**
     * Filled in lazily by trackActivityStart and reused after that.
     */
    private static EasyTracker mEasyTracker = null;
    /**
     * Holds the transaction ids already reported as revenue, so duplicates are skipped only until
     * the process ends.
     */
    private static List<String> mTrackRevenueCache = new ArrayList<>();

    public static void track(String eventName) {
        track(eventName, null, null);
    }

    /**
     * A null key or value leaves out the parameter, so track("x") logs only "device.id".
     */
    public static void track(String eventName, String paramKey, String paramValue) {
        mFlurryTracker.track(new TrackingEvent(eventName, paramKey, paramValue, false));
    }

    public static void track(String eventName, String paramKey, int paramValue) {
        track(eventName, paramKey, String.valueOf(paramValue));
    }

    /**
     * The given map is used as is and gains a "device.id" entry, so callers see that entry added
     * to their own map.
     */
    public static void track(String eventName, Map<String, String> params) {
        mFlurryTracker.track(new TrackingEvent(eventName, params, false));
    }

    public static void trackTimed(String eventName) {
        trackTimed(eventName, null, null);
    }

    /**
     * The same name must be passed twice: the first call starts the Flurry timed event and the
     * second ends it.
     */
    public static void trackTimed(String eventName, String paramKey, String paramValue) {
        mFlurryTracker.track(new TrackingEvent(eventName, paramKey, paramValue, true));
    }

    public static void trackTimed(String eventName, String paramKey, int paramValue) {
        trackTimed(eventName, paramKey, String.valueOf(paramValue));
    }

    public static void trackTimed(String eventName, Map<String, String> params) {
        mFlurryTracker.track(new TrackingEvent(eventName, params, true));
    }

    public static void trackActivityStart(AbstractBaseActivity activity) {
        if (mEasyTracker == null) {
            mEasyTracker = EasyTracker.getInstance(activity);
        }
        mEasyTracker.activityStart(activity);
    }

    public static void trackActivityStop(AbstractBaseActivity activity) {
        // Only works after trackActivityStart has set mEasyTracker.
        mEasyTracker.activityStop(activity);
    }

    /**
     * Logs a Flurry "error.http" event with the connection type, the device id, the URL and the
     * HTTP status.
     */
    public static void trackHttpError(VolleyError ex, String url) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("connectionType", CTCApplication.getFormattedConnectionType());
        params.put("device.id", DatabaseAdapter.getDevice().getBackendId());
        params.put("url", url);
        // With no VolleyError or no network response there is no real status, so -1 is sent.
        if (ex != null && ex.networkResponse != null) {
            params.put("statusCode", String.valueOf(ex.networkResponse.statusCode));
        } else {
            params.put("statusCode", String.valueOf(-1));
        }
        TrackingHelper.track("error.http", params);
    }

    public static void trackAdjust(String eventName) {
        mAdjustTracker.track(new TrackingEvent(eventName, "device.id", DatabaseAdapter.getDevice().getBackendId(), false));
    }

    /**
     * params must not be null, because an entry is put into it before TrackingEvent can replace
     * it.
     */
    public static void trackAdjust(String eventName, Map<String, String> params) {
        params.put("device.id", DatabaseAdapter.getDevice().getBackendId());
        mAdjustTracker.track(new TrackingEvent(eventName, params, false));
    }

    public static void trackAdjustSuccess(String transactionId, int priceGross) {
        // Making sure we are just tracking each success once
        if (!mTrackRevenueCache.contains(transactionId)) {
            mTrackRevenueCache.add(transactionId);
            Map<String, String> params = new HashMap<>();
            params.put("device.id", DatabaseAdapter.getDevice().getBackendId());
            params.put("transaction.id", transactionId);
            // priceGross goes to trackRevenue as a string and is parsed back to a double there, so
            // 1500 is reported as 1500.0.
            mAdjustTracker.trackRevenue(new TrackingEvent("vpkr3h",
                    params, false), String.valueOf(priceGross));
            // Sends a second Adjust event with the same parameter map when the preference check
            // passes.
            if (PreferenceHelper.isSecondSuccess()) {
                mAdjustTracker.track(new TrackingEvent("bh7jul", params, false));
            }
        }
    }

    /** Helper class for tracking events with Adjust */
    private static class AdjustTracker {

        void track(TrackingEvent event) {
            Adjust.trackEvent(event.mType, event.mParams);
        }

        public void trackRevenue(TrackingEvent event, String price) {
            double revenue = Double.valueOf(price);
            Adjust.trackRevenue(revenue, event.mType, event.mParams);
        }
    }

    /** Helper class for tracking events with Flurry */
    private static class FlurryTracker {

        /**
         * Keyed by event name only, so two overlapping timed events with the same name cannot both
         * be open.
         */
        private ArrayList<String> mCurrentTimedEvents = new ArrayList<>();

        void track(TrackingEvent event) {
            // Toggles on the name: if it is not in the list, a timed event starts and the name is
            // added; if it is, the event ends and the name is removed.
            if (event.mTimed) {
                if (mCurrentTimedEvents.contains(event.mType)) {
                    FlurryAgent.endTimedEvent(event.mType, event.mParams);
                    mCurrentTimedEvents.remove(event.mType);
                } else {
                    FlurryAgent.logEvent(event.mType, event.mParams, true);
                    mCurrentTimedEvents.add(event.mType);
                }
            } else {
              FlurryAgent.logEvent(event.mType, event.mParams);
            }
        }
    }

    public static class TrackingEvent {

        private final String mType;
        private final Map<String, String> mParams;
        private final boolean mTimed;

        /**
         * Builds its own map, so the single key/value pair and "device.id" never change any
         * caller's data.
         */
        private TrackingEvent(String type, String paramKey, String paramValue, boolean timed) {
            mType = type;
            mParams = new HashMap<>();
            if (paramKey != null && paramValue != null) {
                mParams.put(paramKey, paramValue);
            }
            mTimed = timed;
            addDeviceParam();
        }

        /**
         * Keeps the caller's map as its own instead of copying it; null becomes a new empty map so
         * that addDeviceParam can always put into it.
         */
        private TrackingEvent(String type, Map<String, String> params, boolean timed) {
            mType = type;
            if (params != null) {
                mParams = params;
            } else {
                mParams = new HashMap<>();
            }
            mTimed = timed;
            addDeviceParam();
        }

        /**
         * Runs after the caller's parameters are stored, so a "device.id" passed in by the caller
         * is replaced by the database value.
         */
        private void addDeviceParam() {
            mParams.put("device.id", DatabaseAdapter.getDevice().getBackendId());
        }

        @Override
        public String toString() {
            // Produces text such as "type: x | key: device.id; value: 42 | timed: false", with
            // entries in HashMap order.
            String debugLog = "type: " + mType;
            for(Map.Entry<String, String> param : mParams.entrySet()) {
                debugLog += " | key: " + param.getKey() + "; value: " + param.getValue();
            }
            debugLog += " | timed: " + mTimed;
            return debugLog;
        }
    }
}
