/*
 * Resolves retry intervals from a settings config. The constructor starts from a copy of
 * DEFAULT_RETRY_INTERVAL and calls init. init takes the "app" text of the array entry whose "ct"
 * is KEY_CONFIG_TYPE_SETTINGS, caches that text in preferences when present and falls back to the
 * cached text when absent. It then parses the comma-separated "configRetryInterval" into this
 * instance's list.
 */
package com.xiaomi.miglobaladsdk.config;

import android.text.TextUtils;

import com.xiaomi.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.xiaomi.utils.Logger;

public class SettingsConfigResponse {
    private final String TAG = "SettingsConfigResponse";

    private final String KEY_CONFIG_TYPE_SETTINGS = "5";
    private final String KEY_SHARE_SETTINGS = "miadsdk_config_settings";

    private PreferenceHelper mPreferenceHelper = new PreferenceHelper(PreferenceHelper.getMIADSDK());

    private final List<Integer> mRetryInterval;
    /**
     * The defaults 30, 60 and 180 stay in effect when neither the cloud config nor the cache
     * yields a parseable interval string.
     */
    public static final List<Integer> DEFAULT_RETRY_INTERVAL =
            new ArrayList<>(Arrays.asList(30, 60, 180));
    private final String KEY_CONFIG_RETRY_INTERVAL = "configRetryInterval";


    public SettingsConfigResponse(String configResponseJson) {
        // This copies the public default list, so a parsed interval string replaces only the
        // intervals of this instance.
        mRetryInterval = new ArrayList<>(DEFAULT_RETRY_INTERVAL);
        init(configResponseJson);
    }

    private String getCachedConfig() {
        String configString = "";
        if (mPreferenceHelper != null) {
            configString = mPreferenceHelper.getString(KEY_SHARE_SETTINGS, "");
        }
        return configString;
    }

    /**
     * Returns the first matching entry's "app" value. A parse error, including an earlier entry
     * without "ct", is logged and gives "".
     */
    private String getSettingConfig(String configResponseJson) {
        if (TextUtils.isEmpty(configResponseJson)) {
            return "";
        }

        try {
            JSONArray appsArray = new JSONArray(configResponseJson);
            for (int i = 0; i < appsArray.length(); i++) {
                JSONObject jsonObject = appsArray.getJSONObject(i);
                String ct = jsonObject.getString("ct");
                if (KEY_CONFIG_TYPE_SETTINGS.equals(ct)) {
                    return jsonObject.getString("app");
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "get Settings Config had error", e);
        }
        return "";
    }

    private void init(String configResponseJson) {
        String configString = getSettingConfig(configResponseJson);

        // if cloud config is empty, get last time config
        if (TextUtils.isEmpty(configString)) {
            configString = getCachedConfig();
            Logger.i(TAG, "get settings config from cache");
        } else {
            // The text is cached before it is parsed, so a string that later fails to parse still
            // becomes the fallback for a later empty response.
            pushToCache(configString);
        }

        // if last config is empty, return
        if (TextUtils.isEmpty(configString)) {
            Logger.d(TAG, "settings config is empty, return");
            return;
        }

        try {
            JSONObject configReportObj = new JSONObject(configString);
            // A missing key gives "", which setRetryInterval treats as no change.
            String retryIntervalStr = configReportObj.optString(KEY_CONFIG_RETRY_INTERVAL, "");
            setRetryInterval(retryIntervalStr);
        } catch (Exception e) {
            Logger.e(TAG, "analytics settings config had error", e);
        }
    }

    private void pushToCache(String configString) {
        if (mPreferenceHelper != null) {
            mPreferenceHelper.putString(KEY_SHARE_SETTINGS, configString);
        }
    }

    private void setRetryInterval(String intervalStr) {
        // deal with intervalStr
        // add data to mRetryInterval
        if (TextUtils.isEmpty(intervalStr)) {
            return;
        }
        try {
            Logger.d(TAG, "config intervalStr = " + intervalStr);
            // Parts are not trimmed. They are parsed into a new list first, so a failure (e.g.
            // "10, 20" or "10,,20") keeps the previous intervals.
            String[] intervals = intervalStr.split(",");
            List<Integer> parsed = new ArrayList<>();
            for (String interval : intervals) {
                // Example: "10,20,40" becomes [10, 20, 40], replacing the defaults in that order.
                parsed.add(Integer.parseInt(interval));
            }
            // The swap happens under the list's lock, so code that also synchronizes on the list
            // returned by getRetryInterval never sees it half-filled.
            synchronized (mRetryInterval) {
                mRetryInterval.clear();
                mRetryInterval.addAll(parsed);
            }

        } catch (Exception e) {
            Logger.e(TAG, "setRetryInterval had error:", e);
        }
    }

    /**
     * Returns the live list itself, the same object setRetryInterval locks on.
     */
    public List<Integer> getRetryInterval() {
        return mRetryInterval;
    }

}
