/*
 * Gives ad network adapter configurations shared helpers for reading settings: the host app's
 * manifest meta-data, system properties, a test flag and test device id from a per-request extras
 * map, whether the current process is the app's default process, and a version string from
 * resources. The helpers that take input return null, false or "" when that input is missing or a
 * lookup throws, so subclasses can call them during setup without their own guards.
 */
package com.xiaomi.miglobaladsdk.loader;

import com.xiaomi.utils.Logger;

import android.os.SystemProperties;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.xiaomi.miglobaladsdk.internal.cloudconfig.DspConfigManager;
import com.xiaomi.miglobaladsdk.internal.util.ProcessUtils;

import java.util.Map;

public abstract class BaseAdapterConfiguration implements AdapterConfiguration {
    /**
     * IS_TEST and TEST_DEVICE_ID are the keys isTestMode and getTestDeviceId look up in the
     * localExtras map.
     */
    public static final String IS_TEST = "isTest";

    public static final String TEST_DEVICE_ID = "testDid";

    public static final String MEDIATION_VERSION = "mediationVersion";

    public static final String IS_LITE = "isLite";

    private static final String TAG = "BaseAdapterConfiguration";

    /**
     * used for adapter application to get meta data
     */
    protected String getMetaData(Context app, String key) {
        if (app == null || TextUtils.isEmpty(key)) {
            Logger.w(TAG, "application is null or name is null");
            return null;
        }
        try {
            ApplicationInfo appInfo = app.getPackageManager().getApplicationInfo(
                    app.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo == null || appInfo.metaData == null) {
                return null;
            }

            Object value = appInfo.metaData.get(key);
            // Numeric manifest meta-data comes back as Integer, so it is turned into text; any
            // other non-String type makes the cast below throw ClassCastException, which the catch
            // turns into null.
            if (value != null && value instanceof Integer) {
                return value.toString();
            }
            return (String) value;
        } catch (Exception e) {
            Logger.e(TAG, "GetMetaData Exception", e);
            return null;
        }
    }

    protected final String getProp(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        // SystemProperties.get returns an empty string, not null, when the property is unset.
        return SystemProperties.get(key);
    }

    protected final String getTestDeviceId(Map<String, Object> localExtras) {
        if (localExtras == null) {
            return null;
        }
        String deviceId = null;
        Object value = localExtras.get(TEST_DEVICE_ID);
        // Only a String value counts; a missing key or a value of another type yields null.
        if (value instanceof String) {
            deviceId = (String) value;
        }
        return deviceId;
    }

    protected final boolean isTestMode(Map<String, Object> localExtras) {
        if (localExtras == null) {
            return false;
        }
        Object value = localExtras.get(IS_TEST);

        // Only a Boolean true counts; the string "true", a missing key or null all give false.
        return Boolean.TRUE.equals(value);
    }

    protected boolean isDefaultProcess(Context context) {
        if (context != null) {
            // An app's main process is named after its package, so a secondary process such as
            // "pkg:remote" gives false.
            return context.getPackageName().
                    equals(ProcessUtils.getProcessName());
        }
        return false;
    }

    protected boolean isOnlyMainProcess() {
        return DspConfigManager.getInstance().isMainProcessOnly();
    }

    /** The version string kept in the app's resources, or "" when it is missing. */
    protected String getVersionOrDefault(Context context, int resId) {
        try {
            // The catch covers both a resource id that does not exist and a null context, and both
            // return "".
            return context.getString(resId);
        } catch (Exception e) {
            Logger.w(TAG, "version resource missing: " + resId);
            return "";
        }
    }
}
