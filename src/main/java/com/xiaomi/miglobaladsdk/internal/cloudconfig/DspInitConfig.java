/*
 * Parses a cloud-config body into an init type string and a list of non-empty init entries.
 * Separately, it pulls the "app" string from the first array item whose "ct" is "7". fromJson
 * creates the instance before parsing, so bad JSON still yields an object; only empty input yields
 * null.
 */
package com.xiaomi.miglobaladsdk.internal.cloudconfig;

import android.text.TextUtils;

import com.xiaomi.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class DspInitConfig {
    private final List<String> dspInitList = new ArrayList<>();
    /** This instance's init type; a missing key yields "". */
    private String miInitType;

    /**
     * If the body is not valid JSON, the error is logged and the new instance is returned with
     * miInitType still null and an empty list. A missing "dspInit" key leaves the list empty.
     */
    static DspInitConfig fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        DspInitConfig configResponse = null;
        try {
            configResponse = new DspInitConfig();
            JSONObject bodyObject = new JSONObject(json);
            configResponse.miInitType = bodyObject.optString("miInitType");
            JSONArray dspInits = bodyObject.optJSONArray("dspInit");
            fillList(configResponse.dspInitList, dspInits);
        } catch (Exception e) {
            Logger.e("DspInitConfigResponse", "ConfigResponse create error", e);
        }
        return configResponse;
    }

    String getMiInitType() {
        return miInitType;
    }

    /**
     * Items are checked in order and the first match wins. An item lacking "ct" or "app" makes
     * getString throw, which ends the scan and returns "" even if a later item would match.
     */
    static String getSpecifiedApp(String json) {
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                if ("7".equals(item.getString("ct"))) {
                    return item.getString("app");
                }
            }
        } catch (Exception e) {

        }
        return "";
    }

    List<String> getDspInitList() {
        return dspInitList;
    }

    /**
     * A null list or array leaves the list as it was. Otherwise the list is cleared first, so a
     * refill replaces the old contents rather than appending. Empty entries are skipped, so
     * ["a","","b"] gives [a, b].
     */
    private static void fillList(List<String> list, JSONArray jsonArray) {
        if (list == null) {
            return;
        }

        if (jsonArray == null) {
            return;
        }

        list.clear();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                String param = jsonArray.optString(i);
                if (!TextUtils.isEmpty(param)) {
                    list.add(param);
                }
            }
        } catch (Exception e) {

        }

    }
}
