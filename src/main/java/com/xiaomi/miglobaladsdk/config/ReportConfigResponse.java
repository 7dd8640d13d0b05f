/*
 * Parses the report selection settings from a JSON config. getConfigString returns the "app" value
 * of the first array entry whose "ct" equals REPORT_CONFIG. createFromConfigJson then reads the
 * "selectLogKey" and "selectDsp" arrays from that text into two lists, which the getters expose.
 */
package com.xiaomi.miglobaladsdk.config;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.xiaomi.utils.Logger;

class ReportConfigResponse {
    private static final String TAG = "ConfigResponse";

    private final List<String> mSelectedLogKeyList = new ArrayList<>();
    private final List<String> mSelectedLogDSPList = new ArrayList<>();

    private static final String REPORT_CONFIG = "3";

    private static final String KEY_SELECT_LOG_KEY = "selectLogKey";
    private static final String KEY_SELECT_LOG_DSP = "selectDsp";

    /**
     * Empty input returns null. A parse error is logged and the partly filled instance is still
     * returned.
     */
    static ReportConfigResponse createFromConfigJson(String configResponseJson) {
        if (TextUtils.isEmpty(configResponseJson)) {
            return null;
        }

        ReportConfigResponse configResponse = null;
        try {
            configResponse = new ReportConfigResponse();
            JSONObject response = new JSONObject(configResponseJson);

            // save selected log keys and dsps
            JSONArray selectLogKeyArray = response.getJSONArray(KEY_SELECT_LOG_KEY);
            // Both arrays are fetched before either list is filled, so if either key is missing,
            // neither list receives entries.
            JSONArray selectLogDspArray = response.getJSONArray(KEY_SELECT_LOG_DSP);
            saveToList(configResponse.mSelectedLogKeyList, selectLogKeyArray);
            saveToList(configResponse.mSelectedLogDSPList, selectLogDspArray);
        } catch (Exception e) {
            Logger.e(TAG, "ConfigResponse create error", e);
        }

        return configResponse;
    }


    /**
     * Example: [{"ct":"1","app":"a"},{"ct":"3","app":"b"}] returns "b". A parse failure, or an
     * earlier entry without "ct", returns "".
     */
    static String getConfigString(String jsonArrayString) {
        String configString = "";

        try {
            JSONArray appsArray = new JSONArray(jsonArrayString);
            for (int i = 0; i < appsArray.length(); i++) {
                JSONObject jsonObject = appsArray.getJSONObject(i);
                String ct = jsonObject.getString("ct");
                if (REPORT_CONFIG.equals(ct)) {
                    configString = jsonObject.getString("app");
                    break;
                }
            }
        } catch (Exception e) {
            // malformed config is ignored
        }

        return configString;
    }

    @SuppressWarnings("SameParameterValue")
    private static void saveToList(List<String> list, JSONArray jsonArray) {
        if (list == null) {
            return;
        }
        if (jsonArray == null) {
            return;
        }
        // Clearing happens only after both null checks pass, and empty strings are skipped, so
        // ["k1","","k2"] stores ["k1","k2"].
        list.clear();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                String tmp = jsonArray.optString(i);
                if (TextUtils.isEmpty(tmp)) {
                    continue;
                }
                list.add(tmp);
            }
        } catch (Exception e) {
            // malformed entries are ignored
        }
    }

    /**
     * Both getters return the live lists, not copies.
     */
    List<String> getLogDSPList() {
        return mSelectedLogDSPList;
    }

    List<String> getLogKeyList() {
        return mSelectedLogKeyList;
    }

}
