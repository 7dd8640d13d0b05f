/*
 * Keeps per-tag ad style settings in two preference stores: a local one filled from a default JSON
 * string the caller supplies, and a cache filled from a cloud config response. initStyleConfig
 * rebuilds the local store, then asks MediationConfigProxySdk for the remote config. The listener
 * parses the response into the cache, pushes each style to StyleConfigResponse, and clears
 * mIsLoading. requestStyleConfigAsync runs that sequence on the IO thread and skips the call while
 * a load is still marked in progress.
 */
package com.xiaomi.miglobaladsdk.config;

import android.text.TextUtils;

import com.xiaomi.miglobaladsdk.Const;
import com.xiaomi.miglobaladsdk.config.mediationconfig.MediationConfigProxySdk;
import com.xiaomi.utils.BackgroundThread;
import com.xiaomi.utils.PreferenceHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import com.xiaomi.utils.Logger;

import com.xiaomi.miglobaladsdk.internal.util.AppContext;
import com.xiaomi.miglobaladsdk.internal.util.JsonUtils;

public class StyleConfigRequest {
    private static final String CONFIG = "miadsdk_cache_style";
    private static final String LOCAL_CONFIG = "miadsdk_local_style";
    private static final String STYLE_INFO = "styleInfo";
    private static final String TAGID = "tagid";
    private static final String TID = "tid";
    private static final String SID = "tid";
    private static final String TAG = "StyleConfigRequest";
    /**
     * Lazily created singleton; volatile so the double-checked locking in getInstance publishes a
     * fully built object.
     */
    private static volatile StyleConfigRequest sInstance;
    public static final PreferenceHelper mCachePH = new PreferenceHelper(CONFIG);
    public static final PreferenceHelper mLocalPH = new PreferenceHelper(LOCAL_CONFIG);
    private String mDefaultConfig;
    /**
     * True from the start of a load until the remote listener fires; guards
     * requestStyleConfigAsync against overlapping loads.
     */
    private volatile boolean mIsLoading;

    private StyleConfigRequest() {
        mIsLoading = false;
    }

    public static StyleConfigRequest getInstance() {
        if (sInstance == null) {
            synchronized (StyleConfigRequest.class) {
                if (sInstance == null) {
                    sInstance = new StyleConfigRequest();
                }
            }
        }
        return sInstance;
    }

    /**
     * Expects a JSON array whose first object has an "app" field holding another JSON document as
     * a string. lastUpdateTime and disableList are cached before the styles are read. Each valid
     * style is cached under its tagid and forced into StyleConfigResponse. Any parse error is
     * logged and yields "".
     */
    private String getStyleConfigString(String response) {
        if (TextUtils.isEmpty(response)) {
            return "";
        }
        try {
            final JSONArray jsonArray = new JSONArray(response);
            final JSONObject jObject = jsonArray.getJSONObject(0);
            if (jObject == null) {
                Logger.e(TAG, "JsonObject is null");
                return "";
            }
            final String appConfig = jObject.getString("app");
            final JSONObject appContent = new JSONObject(appConfig);
            final String lastUpdateTime = appContent.optString("lastUpdateTime");
            // Stored even when absent (as ""), so the next requestStyleConfig sends whatever this
            // response carried.
            mCachePH.putString("lastUpdateTime", lastUpdateTime);
            final JSONArray disableList = appContent.optJSONArray("disableList");
            if (disableList != null) {
                mCachePH.putString("disableList", disableList.toString());
            }
            final String styles = appContent.optString("styleList");
            if (TextUtils.isEmpty(styles)) {
                Logger.e(TAG, "styleList is null");
                return "";
            }
            JSONArray styleArray = new JSONArray(styles);
            if (styleArray.length() == 0) {
                // An empty style array returns null rather than ""; the only caller here just logs
                // the result.
                return null;
            }
            for(int i = 0; i<styleArray.length(); i++){
                JSONObject oneStyle = styleArray.optJSONObject(i);
                String tid = oneStyle.optString(TAGID);
                if(!isInVaildStyle(oneStyle, tid)){
                    mCachePH.putString(tid, oneStyle.toString());
                    StyleConfigResponse.getInstance().forceUpdateStyles(tid, oneStyle.toString());
                }
            }
            return styles;
        } catch (Exception e) {
            Logger.e(TAG, "getStyleConfigString had error", e);
        }
        return "";
    }

    /**
     * The default config is a bare object with "styleList", without the array and "app" wrapper
     * the remote response uses.
     */
    private void initLocalConfig() {
        try {
            // Cleared before the empty check, so a missing default config also removes local
            // styles left from an earlier run.
            mLocalPH.clear();
            if (TextUtils.isEmpty(mDefaultConfig)) {
                Logger.d(TAG, "localStyleConfig is invalid");
                return;
            }
            //style部分
            final JSONObject object = new JSONObject(mDefaultConfig);
            final String styles = object.optString("styleList");
            if (TextUtils.isEmpty(styles)) {
                return;
            }
            JSONArray styleArray = new JSONArray(styles);
            if (styleArray.length() == 0) {
                return;
            }
            for(int i = 0; i<styleArray.length(); i ++){
                JSONObject oneStyle = styleArray.optJSONObject(i);
                String tid = oneStyle.optString(TAGID);
                if(isInVaildStyle(oneStyle, tid)){
                    continue;
                }
                mLocalPH.putString(tid, oneStyle.toString());
            }
        } catch (Exception e) {
            Logger.e(TAG, "localStyleConfig is invalid", e);
        }
    }

    /**
     * Reads only the disableList saved from the last remote response; with none cached it parses
     * "[]" and returns false. Matching is exact string equality on tid.
     */
    public static boolean isDiable(String tid) {
        String disableList = mCachePH.getString("disableList", "[]");
        try {
            JSONArray jsonArray = new JSONArray(disableList);
            List<String> disableArray = JsonUtils.toStringList(jsonArray);
            if (disableArray.contains(tid)) {
                return true;
            }
        } catch (JSONException e) {
            Logger.d(TAG, "", e);
            return false;
        }
        return false;
    }
    /**
     * A style is rejected when its tagid or tid field is empty, or when styleInfo is neither a
     * JSON object nor a non-empty string. For example {"tagid":"a","tid":"1","styleInfo":""} is
     * invalid, while the same item with styleInfo {} is valid.
     */
    private boolean isInVaildStyle(JSONObject item, String tid){
        if(TextUtils.isEmpty(tid)){
            return true;
        }
        if (TextUtils.isEmpty(item.optString(TID))) {
            return true;
        }
        if (TextUtils.isEmpty(item.optString(TID))) {
            return true;
        }
        if(item.optJSONObject(STYLE_INFO) == null){
            return TextUtils.isEmpty(item.optString(STYLE_INFO));
        }
        return false;
    }

    private void requestStyleConfig() {
        // Sends the lastUpdateTime saved by the previous parsed response, or "" before any
        // response has been cached.
        final String lastUpdateTime = mCachePH.getString("lastUpdateTime", "");
        Logger.i(TAG, "loadStyleConfigFromNetwork");
        MediationConfigProxySdk.getStyleCloudConfig(AppContext.getContext(), 403400, Const.CONFIG_STYLE_SETTINGS, "overseaSdkAd", lastUpdateTime, new MediationConfigProxySdk.OnConfigListener() {
            // Only the three-argument callback parses the result and ends the loading state.
            public void onConfig(String s) {
            }

            public void onConfig(String s, int state, String s2) {
                Logger.d(TAG, "onConfig state: " + state);
                String remoteConfig = getStyleConfigString(s);
                mIsLoading = false;
                Logger.d(TAG, "remoteConfig: " + remoteConfig);
            }
        });
    }

    /**
     * Marks loading itself so a direct call also blocks requestStyleConfigAsync until the listener
     * fires. setDefaultStyelConfig must come first for local styles to be loaded.
     */
    public void initStyleConfig() {
        mIsLoading = true;
        initLocalConfig();
        requestStyleConfig();
    }

    public void requestStyleConfigAsync() {
        // Check and set share one lock, so two concurrent callers cannot both start a load.
        synchronized (this) {
            if (mIsLoading) {
                return;
            }
            mIsLoading = true;
        }
        BackgroundThread.postOnIOThread(new Runnable() {
            public void run() {
                StyleConfigRequest.this.initStyleConfig();
            }
        });
    }

    public void setDefaultStyelConfig(String defaultConfig) {
        this.mDefaultConfig = defaultConfig;
    }
}
