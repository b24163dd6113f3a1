/*
 * Starts the app-wide services once per process and hands them out through static accessors: the
 * instance as a context, a single-thread executor, one Volley queue whose HTTP stack rewrites
 * backend URLs, and local broadcasts. onCreate must have run before any static method is used,
 * because each of them reads a field that onCreate sets. The broadcast helpers and
 * getFormattedConnectionType reach the system through the stored instance. triggerDeviceSync ties
 * the pieces together: on the executor thread it reads the stored device, then puts a register or
 * update request on the shared queue.
 */
package com.pelvefen.cashtocode;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelvefen.cashtocode.backend.BackendRequestFactory;
import com.pelvefen.cashtocode.database.DatabaseAdapter;
import com.pelvefen.cashtocode.database.model.CTCDevice;
import com.pelvefen.cashtocode.util.CTCPushNotification;
import com.pelvefen.cashtocode.util.StringUtils;
import com.pelvefen.cashtocode.util.TransactionUtils;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

/**
 * The application: holds the context for the singletons, the background executor for database
 * work, the Volley queue for every backend and image request, and the local broadcasts.
 */
public class CTCApplication extends Application {

    private static final String LOG_TAG = CTCApplication.class.getSimpleName();

    /**
     * System property with a base URL (e.g. http://127.0.0.1:8080) that replaces the origins of
     * the backends below. Unset, URLs are requested as written.
     */
    public static final String PROPERTY_BACKEND = "cashtocode.backend";

    /**
     * Origins of the content (Contentful) and the payments backend, as BackendRequestFactory
     * writes them. Both map to the same base; the paths tell them apart.
     */
    private static final String[] BACKEND_ORIGINS = {
            "https://cdn.contentful.com",
            "https://api.payments.example"
    };

    /**
     * Set in onCreate and never cleared. It is null before then, so the static helpers below must
     * not run earlier.
     */
    private static CTCApplication mInstance;

    /**
     * One thread, so the database transactions of the listeners run one after the other.
     */
    private static final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /**
     * Shared by all backend and image requests. It is built with the URL-rewriting stack, so every
     * request added here passes through BackendUrlRewriter.
     */
    private static RequestQueue mBackendQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first: DatabaseAdapter and ImageCache read it when they are first touched.
        mInstance = this;

        // The rewriter is handed to HurlStack, which asks it for each request's URL. This lets
        // PROPERTY_BACKEND redirect requests without any change to BackendRequestFactory.
        mBackendQueue = Volley.newRequestQueue(this, new HurlStack(new BackendUrlRewriter()));

        // POSCardView shows the POS icons through Universal Image Loader.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        // The notification builder is set on the PushManager only after takeOff, so incoming
        // pushes are rendered by CTCPushNotification.
        UAirship.takeOff(this);
        PushManager.shared().setNotificationBuilder(new CTCPushNotification());
    }

    public static Context getInstance() {
        return mInstance;
    }

    /**
     * Every submitted task runs on the one executor thread in the order it was submitted, so a
     * long task delays every later one.
     */
    public static void execute(Runnable runnable) {
        mExecutor.execute(runnable);
    }

    public static RequestQueue getBackendQueue() {
        return mBackendQueue;
    }

    /**
     * LocalBroadcastManager keeps these broadcasts inside the process and delivers them to
     * receivers on the main thread.
     */
    public static void sendLocalBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(mInstance).sendBroadcast(intent);
    }

    public static void registerLocalBroadcastReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        LocalBroadcastManager.getInstance(mInstance).registerReceiver(receiver, filter);
    }

    public static void unregisterLocalBroadcastReceiver(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(mInstance).unregisterReceiver(receiver);
    }

    /**
     * The active connection for tracking, e.g. "WIFI" or "MOBILE LTE"; "NONE" when offline.
     */
    public static String getFormattedConnectionType() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mInstance
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        // The subtype names the mobile technology. A network with an empty subtype yields only the
        // type, such as "WIFI"; a mobile one yields something like "MOBILE LTE".
        String subtype = info.getSubtypeName();
        return StringUtils.isEmpty(subtype) ? info.getTypeName() : info.getTypeName() + " " + subtype;
    }

    /**
     * True when the app runs under Robolectric (its Build.FINGERPRINT), not on a device.
     */
    public static boolean isTestRun() {
        return "robolectric".equals(Build.FINGERPRINT);
    }

    /**
     * Registers the device at the payments backend when it has no backend id yet. Otherwise it
     * sends the current device data when they differ from the stored ones or the support id is
     * still missing. DeviceListener stores the answer.
     */
    public static void triggerDeviceSync() {
        execute(new Runnable() {
            @Override
            public void run() {
                // This read runs on the executor thread, which keeps it off the main thread and
                // orders it with the listeners' database transactions.
                CTCDevice device = DatabaseAdapter.getDevice();
                try {
                    // Without a backend id the device is unknown to the backend, so it is
                    // registered. The support-id and data checks apply only once an id exists.
                    if (StringUtils.isEmpty(device.getBackendId())) {
                        getBackendQueue().add(BackendRequestFactory.getRegisterDeviceRequest(TransactionUtils.getDeviceJson()));
                    } else if (StringUtils.isEmpty(device.getSupportId()) || TransactionUtils.deviceUpdateNeeded(device)) {
                        getBackendQueue().add(BackendRequestFactory.getUpdateDeviceRequest(device.getBackendId(), TransactionUtils.getDeviceJson()));
                    }
                } catch (JSONException e) {
                    // A JSON failure is only logged. No request is queued, and nothing is retried
                    // until the next call.
                    Log.e(LOG_TAG, "Device JSON failed", e);
                }
            }
        });
    }

    /**
     * Sends requests for the backend origins to the base URL of PROPERTY_BACKEND, keeping path and
     * query: https://api.payments.example/devices becomes http://127.0.0.1:8080/devices.
     */
    private static class BackendUrlRewriter implements HurlStack.UrlRewriter {

        @Override
        public String rewriteUrl(String originalUrl) {
            // The property is read on every request, so setting it at run time affects the next
            // request without a new queue.
            String base = System.getProperty(PROPERTY_BACKEND);
            if (StringUtils.isEmpty(base)) {
                return originalUrl;
            }
            if (base.endsWith("/")) {
                base = base.substring(0, base.length() - 1);
            }
            for (String origin : BACKEND_ORIGINS) {
                // The origin must be followed by "/". A host that merely begins with an origin,
                // such as cdn.contentful.com.other, is not rewritten, and neither is the bare
                // origin with no path.
                if (originalUrl.startsWith(origin + "/")) {
                    return base + originalUrl.substring(origin.length());
                }
            }
            // URLs on any other host are returned unchanged.
            return originalUrl;
        }
    }
}
