/*
 * Copies the server's device record into the single local device row and, when that row had no
 * support id before, starts follow-up work. onResponse maps the JSON to a Device and copies each
 * field onto the stored CTCDevice. The copy runs inside one database transaction on a task handed
 * to CTCApplication.execute, and the transaction returns whether a support id was already stored.
 * Only after the commit does triggerUpdates use that flag to record a tracking event and queue a
 * request for all of the device's transactions.
 */
package com.pelvefen.cashtocode.backend.listener;

import android.util.Log;

import com.android.volley.Response;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pelvefen.cashtocode.CTCApplication;
import com.pelvefen.cashtocode.backend.BackendRequestFactory;
import com.pelvefen.cashtocode.database.DatabaseAdapter;
import com.pelvefen.cashtocode.database.model.CTCDevice;
import com.pelvefen.cashtocode.transaction.Device;
import com.pelvefen.cashtocode.util.StringUtils;
import com.pelvefen.cashtocode.util.TrackingHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public class DeviceListener implements Response.Listener<JSONObject> {

    private static final String LOG_TAG = DeviceListener.class.getSimpleName();

    @Override
    public void onResponse(final JSONObject response) {
        Log.e(LOG_TAG, "response: " + response.toString());

        final Callable<Boolean> transactionCall = new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {

                ObjectMapper mapper = new ObjectMapper();
                Device device = mapper.readValue(response.toString(), Device.class);

                RuntimeExceptionDao<CTCDevice, Integer> deviceDao = DatabaseAdapter.getInstance().getDeviceDao();
                CTCDevice dbDevice = DatabaseAdapter.getDevice();
                // Read before setSupportId overwrites it, so the flag reflects the stored state
                // and not the server's. An empty stored id counts as absent.
                boolean hadSupportId = !StringUtils.isEmpty(dbDevice.getSupportId());
                // Pins the row id to 1 so update writes to that one device row.
                dbDevice.setId(1);
                dbDevice.setBackendId(device.getId());
                dbDevice.setSupportId(device.getSupportId());
                dbDevice.setName(device.getName());
                dbDevice.setOperatingSystem(device.getOperatingSystem());
                dbDevice.setOperatingSystemVersion(device.getOperatingSystemVersion());
                dbDevice.setApplicationVersion(device.getApplicationVersion());
                dbDevice.setDeviceCharacteristics(device.getDeviceCharacteristics());
                dbDevice.setLanguage(device.getLanguage());
                dbDevice.setRegion(device.getRegion());
                dbDevice.setLocale(device.getLocale());
                dbDevice.setTimezone(device.getTimezone());
                dbDevice.setAttribution(device.getAttribution());
                dbDevice.setPushToken(device.getPushToken());

                deviceDao.update(dbDevice);

                return hadSupportId;
            }
        };

        CTCApplication.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A SQLException lands in the catch below and skips triggerUpdates, so
                    // follow-up work runs only after a committed update.
                    boolean hadSupportId = TransactionManager.callInTransaction(DatabaseAdapter.getInstance().getConnectionSource(), transactionCall);
                    triggerUpdates(hadSupportId);
                }
                catch (SQLException e) {
                    Log.e(LOG_TAG, "Error in DB transaction", e);
                }
            }
        });
    }

    /**
     * Acts only when the stored device had no support id before this response; otherwise it does
     * nothing.
     */
    private void triggerUpdates(boolean hadSupportId) {
        if (!hadSupportId) {
            TrackingHelper.trackAdjust("ADJUST_EVENT_TOKEN");

            // Reads the device again after the commit to get the backend id just stored.
            CTCApplication.getBackendQueue().add(BackendRequestFactory.getAllTransactionsRequest(DatabaseAdapter.getDevice().getBackendId()));
        }
    }
}
