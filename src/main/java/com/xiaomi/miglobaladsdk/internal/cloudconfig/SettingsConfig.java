/*
 * Builds the retry intervals from the settings section of a cloud-config array, which is the item
 * whose "ct" is "5". The constructor extracts that section. A non-empty section is saved to
 * preferences under "miadsdk_config_settings"; otherwise the last saved copy is used, so an empty
 * or failed fetch falls back to earlier settings. Its "configRetryInterval" string then replaces
 * the default intervals of 30, 60 and 180 seconds-or-units as configured.
 */
package com.xiaomi.miglobaladsdk.internal.cloudconfig;

import android.text.TextUtils;

import com.xiaomi.utils.PreferenceHelper;

import com.xiaomi.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingsConfig {
    private PreferenceHelper configStore = new PreferenceHelper(PreferenceHelper.getMIADSDK());
    public static final List<Integer> DEFAULT_RETRY_INTERVALS = new ArrayList<>
            (Arrays.asList(30, 60, 180));
    /**
     * Each instance starts from its own copy of the defaults, so replacing these intervals never
     * changes DEFAULT_RETRY_INTERVALS.
     */
    private final List<Integer> retryIntervals = new ArrayList<>(DEFAULT_RETRY_INTERVALS);

    private String getCachedConfig() {
        return configStore != null ? configStore.getString("miadsdk_config_settings", "") : "";
    }

    /**
     * The live list is returned. setRetryInterval swaps its contents while holding this list's
     * lock, so a reader that locks the same list sees either the old values or the new ones.
     */
    public List<Integer> getRetryIntervals() {
        return retryIntervals;
    }

    public SettingsConfig(String configResultString) {
        applyConfig(configResultString);
    }

    /**
     * The fresh section is saved before it is parsed. A section whose intervals fail to parse is
     * therefore still cached and reused on later fallbacks.
     */
    private void applyConfig(String resultString) {
        String appConfig = extractSettingsApp(resultString);
        if (TextUtils.isEmpty(appConfig)) {
            appConfig = getCachedConfig();
            Logger.i("SettingsConfigResponse", "get settings config from cache");
        } else {
            saveConfigToLocal(appConfig);
        }

        if (TextUtils.isEmpty(appConfig)) {
            Logger.d("SettingsConfigResponse", "settings config is empty, return");
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(appConfig);
            setRetryInterval(jsonObject.optString("configRetryInterval", ""));
        } catch (Exception e) {
            Logger.e("SettingsConfigResponse", "analytics settings config had error", e);
        }
    }

    /**
     * Returns the "app" string of the first item with "ct" "5". Any parse error, or an item
     * lacking "ct", ends the scan with "".
     */
    private String extractSettingsApp(String configString) {
        if (TextUtils.isEmpty(configString)) {
            return "";
        }

        try {
            JSONArray jsonArray = new JSONArray(configString);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                if ("5".equals(item.getString("ct"))) {
                    return item.getString("app");
                }
            }

        } catch (Exception e) {
            Logger.e("SettingsConfigResponse", "get Settings Config had error", e);
        }
        return "";
    }


    /**
     * Takes a comma-separated list of integers, e.g. "10,20,40" becomes [10, 20, 40]. A
     * non-numeric or space-padded entry fails the whole string, and the previous values remain.
     */
    private void setRetryInterval(String intervalStr) {
        if (TextUtils.isEmpty(intervalStr)) {
            return;
        }


        try {
            Logger.d("SettingsConfigResponse", "config intervalStr = " + intervalStr);
            // split drops trailing empty strings, so "10,20," parses as [10, 20]. An inner empty
            // entry such as "10,,20" makes parseInt throw.
            String[] intervals = intervalStr.split(",");
            List<Integer> parsed = new ArrayList<>();
            for (String interval : intervals) {
                parsed.add(Integer.parseInt(interval));
            }
            // The new values are collected in a separate list first, so a failed parse never
            // leaves retryIntervals half-cleared.
            synchronized (retryIntervals) {
                retryIntervals.clear();
                retryIntervals.addAll(parsed);
            }
        } catch (Exception e) {
            Logger.e("SettingsConfigResponse", "setRetryInterval had error:", e);
        }
    }

    private void saveConfigToLocal(String appConfig) {
        if (configStore != null) {
            configStore.putString("miadsdk_config_settings", appConfig);
        }
    }
}
