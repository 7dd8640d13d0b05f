package com.xiaomi.miglobaladsdk.internal.cloudconfig;

import android.text.TextUtils;

import com.xiaomi.miglobaladsdk.internal.util.JsonUtils;
import com.xiaomi.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The report (ct 3) config: which log keys and which DSPs get their ad contents reported. */
class ReportConfig {
    private final List<String> filterIds = new ArrayList<>();
    private final List<String> filterRules = new ArrayList<>();

    /** Null only for empty input; bad JSON gives empty lists. */
    static ReportConfig fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        ReportConfig config = new ReportConfig();
        try {
            JSONObject object = new JSONObject(json);
            config.filterIds.addAll(JsonUtils.toStringList(object.optJSONArray("selectLogKey")));
            config.filterRules.addAll(JsonUtils.toStringList(object.optJSONArray("selectDsp")));
        } catch (Exception e) {
            Logger.e("ReportConfig", "ReportConfig create error", e);
        }
        return config;
    }

    /** The "app" of the ct 3 entry, or "". */
    static String extractJson(String json) {
        return DspConfig.extractApp(json, "3");
    }

    List<String> getFilterIds() {
        return filterIds;
    }

    List<String> getFilterRules() {
        return filterRules;
    }
}
