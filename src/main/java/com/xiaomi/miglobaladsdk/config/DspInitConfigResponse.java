/*
 * Parses the DSP init settings from a JSON config. getConfigString scans a JSON array for the
 * entry whose "ct" equals INIT_CONFIG and returns its "app" value. createFromConfigJson then reads
 * the "miInitType" string and the "dspInit" array from that text into a new instance, which the
 * two getters expose.
 */
package com.xiaomi.miglobaladsdk.config;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.xiaomi.utils.Logger;

class DspInitConfigResponse {
    private static final String TAG = "DspInitConfigResponse";

    private final List<String> mDspInitList = new ArrayList<>();
    private String mMiInitType;
    private static final String INIT_CONFIG = "7";

    private static final String KEY_DSP_INIT = "dspInit";
    private static final String KEY_MI_INIT_TYPE = "miInitType";

    /**
     * Returns null only for empty input. On a parse failure the instance built before parsing is
     * still returned, with an empty list and a null init type.
     */
    static DspInitConfigResponse createFromConfigJson(String configResponseJson) {
        if (TextUtils.isEmpty(configResponseJson)) {
            return null;
        }

        DspInitConfigResponse configResponse = null;
        try {
            configResponse = new DspInitConfigResponse();
            JSONObject response = new JSONObject(configResponseJson);

            // Each instance keeps its own init type. A missing key yields "".
            configResponse.mMiInitType = response.optString(KEY_MI_INIT_TYPE);
            // save Dsp Names
            JSONArray dspInitArray = response.optJSONArray(KEY_DSP_INIT);
            // A missing "dspInit" key gives a null array, which saveToList ignores, so the list
            // stays empty.
            saveToList(configResponse.mDspInitList, dspInitArray);
        } catch (Exception e) {
            Logger.e(TAG, "ConfigResponse create error", e);
        }

        return configResponse;
    }

    /**
     * Returns the first match. An earlier entry that lacks "ct" or is not an object throws and
     * ends the scan, so the result stays "".
     */
    static String getConfigString(String jsonArrayString) {
        String configString = "";

        try {
            JSONArray appsArray = new JSONArray(jsonArrayString);
            for (int i = 0; i < appsArray.length(); i++) {
                JSONObject jsonObject = appsArray.getJSONObject(i);
                String ct = jsonObject.getString("ct");
                if (INIT_CONFIG.equals(ct)) {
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
        // The list is cleared only after both null checks pass, and empty strings are skipped, so
        // ["a","","b"] stores ["a","b"].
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
     * Returns the live list, not a copy.
     */
    List<String> getInitDSPList() {
        return mDspInitList;
    }

    String getMiInitType() {
        return mMiInitType;
    }
}
