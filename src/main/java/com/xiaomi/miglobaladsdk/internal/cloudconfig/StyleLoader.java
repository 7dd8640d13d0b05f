/*
 * A lazily created singleton that loads ad style definitions from two sources. One is a local
 * config string set through setLocalStyleConfig, whose valid entries are stored in localStore by
 * tag id. The other is a remote style cloud config, whose valid entries go into cacheStore and are
 * handed to StyleConfig. The remote request sends the stored lastUpdateTime. Each response
 * overwrites that time and, when present, the disable list that isStyleDisabled reads.
 * setLocalStyleConfig must be called before load for local entries to be stored.
 */
package com.xiaomi.miglobaladsdk.internal.cloudconfig;

import android.text.TextUtils;

import com.xiaomi.miglobaladsdk.Const;
import com.xiaomi.miglobaladsdk.config.mediationconfig.MediationConfigProxySdk;
import com.xiaomi.utils.PreferenceHelper;
import com.xiaomi.miglobaladsdk.internal.util.AppContext;
import com.xiaomi.miglobaladsdk.internal.util.JsonUtils;

import com.xiaomi.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StyleLoader {
    /**
     * volatile makes double-checked locking in getInstance publish a fully constructed instance to
     * other threads.
     */
    private volatile static StyleLoader instance;
    public static final PreferenceHelper cacheStore = new PreferenceHelper("miadsdk_cache_style");
    public static final PreferenceHelper localStore = new PreferenceHelper("miadsdk_local_style");
    private String localStyleConfig;
    private volatile boolean requesting;

    public void setLocalStyleConfig(String newConfig) {
        localStyleConfig = newConfig;
    }

    public static StyleLoader getInstance() {
        if (instance == null) {
            synchronized (StyleLoader.class) {
                if (instance == null) {
                    instance = new StyleLoader();
                }
            }
        }

        return instance;
    }

    private StyleLoader() {
    }

    /**
     * The local config is processed synchronously first. The network result arrives later through
     * the listener, and its entries are written separately from the local ones.
     */
    public void load() {
        loadLocalStyleConfig();
        loadStyleConfigFromNetwork();
    }

    /**
     * The default "[]" means no style is disabled until a response has stored a list. A malformed
     * stored value is logged and treated as not disabled.
     */
    public static boolean isStyleDisabled(String styleName) {
        String value = cacheStore.getString("disableList", "[]");
        try {
            if (JsonUtils.toStringList(new JSONArray(value)).contains(styleName)) {
                return true;
            }
        } catch (JSONException e) {
            Logger.d("StyleConfigRequest", "", e);
        }

        return false;
    }

    private void loadStyleConfigFromNetwork() {
        // An empty value is sent on the first run, before any response has stored a time.
        String cacheTime = cacheStore.getString("lastUpdateTime", "");
        Logger.i("StyleConfigRequest", "loadStyleConfigFromNetwork");

        MediationConfigProxySdk.getStyleCloudConfig(
                AppContext.getContext(),
                504400,
                Const.CONFIG_STYLE_SETTINGS,
                "overseaSdkAd",
                cacheTime,
                new MediationConfigProxySdk.OnConfigListener() {

            @Override
            public void onConfig(String configVersion) {
            }

            @Override
            public void onConfig(String configJson, int state, String message) {
                Logger.d("StyleConfigRequest", "onConfig state: " + state);
                String remoteConfig = parseStyleConfig(configJson);
                requesting = false;
                Logger.d("StyleConfigRequest", "remoteConfig: " + remoteConfig);
            }
        });
    }

    /**
     * Only the first item of the config array is read. Its "app" string must itself be a JSON
     * object. The result is the raw styleList text, or "" on empty input, missing styleList or any
     * error. An empty styleList array returns null instead.
     */
    private String parseStyleConfig(String configJson) {
        try {
            if (TextUtils.isEmpty(configJson)){
                return "";
            }
            JSONArray jsonArray = new JSONArray(configJson);
            JSONObject object = jsonArray.getJSONObject(0);
            if (object == null) {
                Logger.w("StyleConfigRequest", "JsonObject is null");
                return "";
            }
            String appConfig = object.getString("app");
            JSONObject appObject = new JSONObject(appConfig);
            String lastUpdateTime = appObject.optString("lastUpdateTime");
            // The time is stored before the styles are checked, so a response without a styleList
            // still advances it. A missing key stores "".
            cacheStore.putString("lastUpdateTime", lastUpdateTime);
            JSONArray disableList = appObject.optJSONArray("disableList");
            // The disable list is replaced only when the response carries one, so an absent list
            // keeps the previous one.
            if (disableList != null) {
                cacheStore.putString("disableList", disableList.toString());
            }
            // optString on an array value returns its JSON text, so styleList may be a nested
            // array or a string holding one.
            String styleListConfig = appObject.optString("styleList");
            if (TextUtils.isEmpty(styleListConfig)) {
                Logger.w("StyleConfigRequest", "styleList is null");
                return "";
            }

            JSONArray jsonArr = new JSONArray(styleListConfig);
            if (jsonArr.length() == 0) {
                return null;
            }

            for (int i = 0; i < jsonArr.length(); ++i) {
                // An entry that is not an object gives null here. The resulting exception ends the
                // loop and the method returns "".
                JSONObject json = jsonArr.optJSONObject(i);
                String styleName = json.optString("tagid");
                if (isInvalidStyle(json, styleName)) {
                    continue;
                }

                // Each valid entry is cached under its tag id before StyleConfig receives it. A
                // repeated tag id overwrites the earlier entry.
                cacheStore.putString(styleName, json.toString());
                StyleConfig.getInstance().fetchStyles(styleName, json.toString());
            }

            return styleListConfig;
        } catch (Exception e) {
            Logger.e("StyleConfigRequest", "getStyleConfigString had error", e);
        }
        return "";
    }

    /**
     * localStyleConfig must be a JSON object whose "styleList" is an array or array text. Entries
     * are stored in localStore by tag id, a repeated tag id keeps the last one, and any parse
     * error is logged and stops processing.
     */
    private void loadLocalStyleConfig() {
        try {
            localStore.load();
            if (TextUtils.isEmpty(localStyleConfig)) {
                Logger.d("StyleConfigRequest", "localStyleConfig is invalid");
                return;
            }
            JSONObject localStyleJson = new JSONObject(localStyleConfig);

            String styleListConfig = localStyleJson.optString("styleList");
            if (TextUtils.isEmpty(styleListConfig)) {
                return;
            }
            JSONArray jsonArray = new JSONArray(styleListConfig);
            if (jsonArray.length() == 0) {
                return;
            }
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject json = jsonArray.optJSONObject(i);
                String styleName = json.optString("tagid");
                if (isInvalidStyle(json, styleName)) {
                    continue;
                }

                localStore.putString(styleName, json.toString());
            }
        } catch (Exception e) {
            Logger.e("StyleConfigRequest", "localStyleConfig is invalid", e);
        }

    }

    // A style entry is usable only with a tag id, tid, sid and non-empty style info.
    private boolean isInvalidStyle(JSONObject json, String styleName) {
        if (TextUtils.isEmpty(styleName)) {
            return true;
        }

        String tid = json.optString("tid");
        if (TextUtils.isEmpty(tid)) {
            return true;
        }

        String sid = json.optString("sid");
        if (TextUtils.isEmpty(sid)) {
            return true;
        }

        // styleInfo may be a nested object or a string. A string counts only if it is non-empty,
        // so "styleInfo": "" is invalid and "styleInfo": {} is valid.
        JSONObject styleInfo = json.optJSONObject("styleInfo");
        if (styleInfo == null) {
            return TextUtils.isEmpty(json.optString("styleInfo"));
        }

        return false;
    }
}
