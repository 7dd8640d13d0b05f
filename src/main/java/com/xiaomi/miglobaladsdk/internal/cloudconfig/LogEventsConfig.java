/*
 * Reads the list of log event names from a config body. It also finds the config array item whose
 * "ct" is "4", returns that item's "app" object as a string and passes its "pubsub_interval" to
 * PubSubManager as the upload interval. fromJson needs a "logEvents" array. If it is missing,
 * getJSONArray throws, the error is logged and the returned object has an empty list. Null or
 * empty input returns null.
 */
package com.xiaomi.miglobaladsdk.internal.cloudconfig;

import android.text.TextUtils;

import com.xiaomi.miglobaladsdk.internal.util.AppContext;
import com.zeus.gmc.sdk.mobileads.msa.analytics.pubsub.PubSubManager;

import com.xiaomi.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class LogEventsConfig {
    private final List<String> logEvents = new ArrayList<>();

    static LogEventsConfig fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        LogEventsConfig configResponse = null;
        try {
            configResponse = new LogEventsConfig();
            JSONObject logEventConfig = new JSONObject(json);
            JSONArray logEvents = logEventConfig.getJSONArray("logEvents");
            fillLogEvents(configResponse.logEvents, logEvents);
        } catch (Exception e) {
            Logger.e("LogEventsConfigResponse", "LogEventsConfigResponse createFromConfigJson error", e);
        }
        return configResponse;
    }

    List<String> getLogEvents() {
        return logEvents;
    }

    /**
     * A null list or array leaves the list untouched. Otherwise the list is cleared before
     * filling, so the result holds only this array's non-empty entries, in array order.
     */
    private static void fillLogEvents(List<String> list, JSONArray jsonArray) {
        if (list == null) {
            Logger.i("LogEventsConfigResponse", "logEvent is null");
            return;
        }

        if (jsonArray == null) {
            Logger.i("LogEventsConfigResponse", "jsonArray is null");
            return;
        }

        list.clear();

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                String logEvent = jsonArray.optString(i);
                if (!TextUtils.isEmpty(logEvent)) {
                    Logger.d("LogEventsConfigResponse", "logEvent: " + logEvent);
                    list.add(logEvent);
                }
            }
        } catch (Exception e) {
            Logger.e("LogEventsConfigResponse", "LogEventsConfigResponse saveToList error", e);
        }

    }

    /**
     * The loop does not stop at a match, so every item with "ct" "4" sets the upload interval in
     * turn, and the last one's "app" string is returned. A parse error stops the loop and returns
     * whatever was captured so far. The result is "" if nothing matched.
     */
    static String getAppConfigString(String json) {
        if (TextUtils.isEmpty(json)) {
            return "";
        }
        String configString = "";
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                if ("4".equals(item.getString("ct"))) {
                    JSONObject appJson = item.getJSONObject("app");
                    // configString is assigned before getInt. If "pubsub_interval" is missing, the
                    // exception skips the interval call and later items, but this item's app
                    // string is still returned.
                    configString = appJson.toString();
                    final int pubsubInterval = appJson.getInt("pubsub_interval");
                    PubSubManager.setUploadInterval(AppContext.getContext(), pubsubInterval);
                }
            }
        } catch (Exception e) {
            Logger.e("LogEventsConfigResponse", "LogEventsConfigResponse getConfigString error", e);
        }
        return configString;
    }
}
