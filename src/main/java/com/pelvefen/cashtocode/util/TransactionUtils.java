/*
 * Describes the current device to the backend and decides when the stored description is out of
 * date. getDeviceJson builds a JSON object from the CTCDevice record, Build, the default Locale
 * and TimeZone, preferences and the push service. deviceUpdateNeeded checks the same sources
 * against the stored CTCDevice fields, field by field. The characteristics string and the timezone
 * text are built the same way in both methods, so they can be compared directly.
 */
package com.pelvefen.cashtocode.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import com.pelvefen.cashtocode.CTCApplication;
import com.pelvefen.cashtocode.database.DatabaseAdapter;
import com.pelvefen.cashtocode.database.model.CTCDevice;
import com.urbanairship.push.PushManager;

import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class TransactionUtils {

    private TransactionUtils() {
    }

    /**
     * Throws JSONException if JSONObject.put rejects a value.
     */
    public static JSONObject getDeviceJson() throws JSONException {
        JSONObject device = new JSONObject();
        CTCDevice dbDevice = DatabaseAdapter.getDevice();
        device.put("id", dbDevice.getBackendId());
        device.put("supportId", dbDevice.getSupportId());
        device.put("name", android.os.Build.MODEL);
        device.put("operatingSystem",  "ANDROID");
        device.put("operatingSystemVersion", android.os.Build.VERSION.RELEASE);
        device.put("applicationVersion", "1.2.4");
        device.put("deviceCharacteristics", getDeviceCharacteristics());
        device.put("language", Locale.getDefault().getLanguage());
        device.put("region", Locale.getDefault().getCountry());
        device.put("locale", Locale.getDefault().toString());
        // getRawOffset does not include daylight saving time, so the offset stays the same all
        // year.
        long offsetMinutes = TimeUnit.MINUTES.convert(TimeZone.getDefault().getRawOffset(),
                TimeUnit.MILLISECONDS);
        // The sign is written separately and both parts use absolute values; for example, -210
        // minutes gives 3 hours and abs(-210 % 60) = 30, which makes "-03:30".
        String offsetFormatted = String.format("%s%02d:%02d",offsetMinutes < 0 ? "-" : "+",
                Math.abs(offsetMinutes) / 60, Math.abs(offsetMinutes % 60));
        device.put("timezone", offsetFormatted);
        device.put("attribution", PreferenceHelper.getCampaignAttribution());
        device.put("pushToken", PushManager.shared().getAPID());
        return device;
    }

    /**
     * Builds a small JSON-shaped string by joining text. A null MAC address or Android id appears
     * as the word null inside the quotes.
     */
    private static String getDeviceCharacteristics() {
        WifiManager wifiManager = (WifiManager)CTCApplication.getInstance()
                .getSystemService(Context.WIFI_SERVICE);
        String macAddress = null;
        if (wifiManager.getConnectionInfo() != null) {
            macAddress = wifiManager.getConnectionInfo().getMacAddress();
        }
        String androidId = Settings.Secure.getString(CTCApplication.getInstance()
                .getContentResolver(), Settings.Secure.ANDROID_ID);
        return "{" +
                "\"MAC\":\"" + macAddress + "\", " +
                "\"androidId\":\"" + androidId + "\"" +
                "}";
    }

    public static boolean isErrorState(String statusString) {
        return statusString != null
                && !StringUtils.isEmpty(statusString)
                && (statusString.equals("ABORTED")
                    || statusString.equals("EXPIRED"));
    }

    /**
     * Returns true at the first field that differs from the live value and false only when all
     * fields match.
     */
    public static boolean deviceUpdateNeeded(CTCDevice dbDevice) {
        if (!android.os.Build.MODEL.equals(dbDevice.getName())) {
            return true;
        }
        if (!"ANDROID".equals(dbDevice.getOperatingSystem())) {
            return true;
        }
        if (!android.os.Build.VERSION.RELEASE.equals(dbDevice.getOperatingSystemVersion())) {
            return true;
        }
        if (!"1.2.4".equals(dbDevice.getApplicationVersion())) {
            return true;
        }
        // Builds a new characteristics string on each call, so a change of Wi-Fi connection info
        // alone can cause an update.
        if (!getDeviceCharacteristics().equals(dbDevice.getDeviceCharacteristics())) {
            return true;
        }
        if (!Locale.getDefault().getLanguage().equals(dbDevice.getLanguage())) {
            return true;
        }
        if (!Locale.getDefault().getCountry().equals(dbDevice.getRegion())) {
            return true;
        }
        if (!Locale.getDefault().toString().equals(dbDevice.getLocale())) {
            return true;
        }
        long offsetMinutes = TimeUnit.MINUTES.convert(TimeZone.getDefault().getRawOffset(),
                TimeUnit.MILLISECONDS);
        String offsetFormatted = String.format("%s%02d:%02d", offsetMinutes < 0 ? "-" : "+",
                Math.abs(offsetMinutes) / 60, Math.abs(offsetMinutes % 60));
        if (!offsetFormatted.equals(dbDevice.getTimezone())) {
            return true;
        }
        // Stored and live attribution count as matching when both are empty or when they are
        // equal; any other case needs an update.
        if (!(StringUtils.isEmpty(PreferenceHelper.getCampaignAttribution())
                && StringUtils.isEmpty(dbDevice.getAttribution())
                || PreferenceHelper.getCampaignAttribution().equals(dbDevice.getAttribution()))) {
            return true;
        }
        // A null push id from the push service never causes an update.
        if (PushManager.shared().getAPID() != null && !PushManager.shared().getAPID().equals
                (dbDevice.getPushToken())) {
            return true;
        }
        return false;
    }
}
