/*
 * Returns a stored random identifier. The first time, or whenever the stored value is empty, it
 * creates a random UUID and saves it to app settings, and later calls return that saved value.
 */
package app.helper;

import android.text.TextUtils;

import java.util.UUID;

import app.prefs.AppSettings;

public abstract class DeviceIdHelper {

    public static String getDeviceId() {
        String deviceId = AppSettings.getInstance().getRequestUuid();
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            AppSettings.getInstance().setRequestUuid(deviceId);
        }
        return deviceId;
    }
}
