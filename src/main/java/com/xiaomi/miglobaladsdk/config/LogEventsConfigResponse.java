/*
 * Parses the log event settings from a JSON config. getConfigString finds the array entries whose
 * "ct" equals LOGEVENTS_CONFIG, returns the "app" object as text and passes its "pubsub_interval"
 * to PubSubManager. createFromConfigJson then reads the "logEvents" array from that text into a
 * list exposed by getLogEvents.
 */
package com.xiaomi.miglobaladsdk.config;

import android.text.TextUtils;

import com.zeus.gmc.sdk.mobileads.msa.analytics.pubsub.PubSubManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.xiaomi.utils.Logger;

import com.xiaomi.miglobaladsdk.internal.util.AppContext;

class LogEventsConfigResponse {

    private static final String TAG = "LogEventsConfigResponse";

    private final List<String> mLogEvents = new ArrayList<>();

    private static final String LOGEVENTS_CONFIG = "4";

    private static final String KEY_LOG_EVENTS = "logEvents";

    /**
     * Empty input returns null. "logEvents" is read with getJSONArray, so a missing key throws;
     * the error is logged and an instance with an empty list is returned.
     */
    static LogEventsConfigResponse createFromConfigJson(String configResponseJson) {
        if (TextUtils.isEmpty(configResponseJson)) {
            return null;
        }
        LogEventsConfigResponse configResponse = null;

        try {
            configResponse = new LogEventsConfigResponse();
            JSONObject response = new JSONObject(configResponseJson);

            // save logEvents
            JSONArray logEventsArray = response.getJSONArray(KEY_LOG_EVENTS);
            saveToList(configResponse.mLogEvents, logEventsArray);
        } catch (Exception e) {
            Logger.e(TAG, "LogEventsConfigResponse createFromConfigJson error", e);
        }

        return configResponse;
    }

    /**
     * The loop has no break, so when several entries match, the last one wins and the upload
     * interval is set once per match.
     */
    static String getConfigString(String configResponseJson) {
        if (TextUtils.isEmpty(configResponseJson)) {
            return "";
        }
        String configString = "";
        try {
            JSONArray appsArray = new JSONArray(configResponseJson);
            for (int i = 0; i < appsArray.length(); i++) {
                JSONObject jsonObject = appsArray.getJSONObject(i);
                String ct = jsonObject.getString("ct");
                if (LOGEVENTS_CONFIG.equals(ct)) {
                    JSONObject appObj = jsonObject.getJSONObject("app");
                    // The string is assigned before the interval is read, so a missing or
                    // non-integer "pubsub_interval" still returns this entry's text but ends the
                    // scan.
                    configString = appObj.toString();

                    PubSubManager.setUploadInterval(AppContext.getContext(), appObj.getInt("pubsub_interval"));
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "LogEventsConfigResponse getConfigString error", e);
        }
        return configString;
    }

    @SuppressWarnings("SameParameterValue")
    private static void saveToList(List<String> list, JSONArray jsonArray) {
        if (list == null) {
            Logger.i(TAG, "logEvent is null");
            return;
        }
        if (jsonArray == null) {
            Logger.i(TAG, "jsonArray is null");
            return;
        }
        // Clearing happens only after both null checks pass; empty strings are then skipped.
        list.clear();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                String logEvent = jsonArray.optString(i);
                if (TextUtils.isEmpty(logEvent)) {
                    continue;
                }

                Logger.d(TAG, "logEvent: " + logEvent);
                list.add(logEvent);
            }
        } catch (Exception e) {
            Logger.e(TAG, "LogEventsConfigResponse saveToList error", e);
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    List<String> getLogEvents() {
        return mLogEvents;
    }

}
