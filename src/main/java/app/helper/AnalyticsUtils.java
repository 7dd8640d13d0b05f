/*
 * Sends analytics events and user properties to Firebase Analytics, but only while PrivacyUtils
 * allows it. init must run first: it stores the shared FirebaseAnalytics instance, sets the user
 * id and pushes the device properties. Until then, or after an init that was refused, logEvent
 * does nothing. Every parameter key and user-property key gets the "m_" prefix.
 */
package app.helper;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import app.analytics2.PrivacyUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.miui.global.packageinstaller.ScanApp;

import java.util.HashMap;
import java.util.Map;

public abstract class AnalyticsUtils {
    private static String TAG = "FirebaseAnalyticsUtils";
    private static String PREFIX = "m_";
    private static FirebaseAnalytics analytics;
    /**
     * Cached device properties shared across calls; the first four entries are filled once, and
     * the network and region entries are overwritten on each collection.
     */
    private static HashMap userProperties = new HashMap();

    /**
     * The model, OS, app and agreement versions are read only while the map is empty, that is on
     * the first call; net and region below are read on every call.
     */
    private static HashMap collectDeviceInfo(Context ctx) {
        if (userProperties.size() == 0) {
            try {
                userProperties.put("model", SystemInfo.getModel());
                userProperties.put("os_ver", SystemInfo.getAndroidRelease());
                userProperties.put("app_ver", "" + SystemInfo.getAppVersionCode());
                userProperties.put("rsa_ver", PiBusinessUtil.getAgreementVersion());
            } catch (Exception e) {
                Log.e(TAG, "error:" + e);
            }
        }
        userProperties.put("net", SystemInfo.getDeviceKey());
        userProperties.put("region", SystemInfo.getRegion());
        return userProperties;
    }

    public static boolean init(Context ctx) {
        if (!PrivacyUtils.isPrivacyAllowed()) {
            // Clearing the instance makes logEvent and syncUserProperties return early if consent
            // is withdrawn after an earlier init.
            analytics = null;
            return false;
        }
        analytics = FirebaseAnalytics.getInstance(ctx);
        syncUserProperties();
        return true;
    }

    public static void logEvent(String eventName, Map paramsMap) {
        Bundle bundle;
        if (!PrivacyUtils.isPrivacyAllowed()) {
            return;
        }
        if (analytics == null) {
            return;
        }
        if (paramsMap == null) {
            paramsMap = new HashMap();
        }
        // Keys are copied with the prefix, e.g. {"count": 3} becomes {"m_count": 3}.
        Map newParamsMap = new HashMap(paramsMap.size());
        for (Object str : paramsMap.keySet()) {
            newParamsMap.put(PREFIX + (String) str, paramsMap.get(str));
        }
        bundle = new Bundle();
        for (Object o : newParamsMap.entrySet()) {
            String k = (String) ((Map.Entry) o).getKey();
            Object v = ((Map.Entry) o).getValue();
            if (v instanceof Double) {
                bundle.putDouble(k, ((Double) v).doubleValue());
            } else if (v instanceof Float) {
                bundle.putFloat(k, ((Float) v).floatValue());
            } else if (v instanceof Integer) {
                bundle.putInt(k, ((Integer) v).intValue());
            } else if (v instanceof Boolean) {
                bundle.putBoolean(k, ((Boolean) v).booleanValue());
            } else {
                bundle.putString(k, String.valueOf(v));
            }
        }
        analytics.logEvent(eventName, bundle);
    }

    private static void syncUserProperties() {
        if (analytics == null) {
            return;
        }
        try {
            // A failure reading or setting the id is only logged, so the device properties are
            // still sent.
            String instanceId = analytics.getFirebaseInstanceId();
            analytics.setUserId(instanceId);
            Log.d(TAG, "instanceId = " + instanceId);
        } catch (Exception e) {
            Log.e(TAG, "error:" + e);
        }
        for (Object o : collectDeviceInfo(ScanApp.getInstance()).entrySet()) {
            String key = PREFIX + ((String) ((Map.Entry) o).getKey());
            analytics.setUserProperty(key, (String) ((Map.Entry) o).getValue());
        }
    }
}
