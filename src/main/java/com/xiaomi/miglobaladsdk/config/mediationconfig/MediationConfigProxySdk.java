/*
 * Call init once so that requests passing a null context still have one. Each request blocks its
 * thread on a synchronous HTTP call and stores every returned entry in MediationConfigCache. It
 * then stamps the fetch time and answers the listener from that cache, so the listener sees only
 * the wanted types even when the server sends more. The staging switch lives in ConstantManager
 * and is read again each time a URL is built.
 */
package com.xiaomi.miglobaladsdk.config.mediationconfig;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.miglobaladsdk.Const;
import com.xiaomi.utils.Commons;
import com.xiaomi.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Client of the ad config server. It posts the app's key, version and device facts with the
 * wanted config types (ct) and gets back [{"ct","app","cacheTime"}]. Listeners get the array for
 * the wanted types with code -200 (fetched, or "get config from cache"), -100 with the cached
 * array and an error JSON {error_code, error_msg, retry_times} when the fetch failed, or -1 when
 * there was nothing to ask with. The base URL is the system property miadsdk.config.url, else the
 * config host (staging host when staging is on).
 */
public class MediationConfigProxySdk {
    private static final String TAG = "MediationConfigProxySdk";
    public static final String URL_PROPERTY = "miadsdk.config.url";
    private static final String PATH = "/api/v1/config";

    private static Context appContext;

    private MediationConfigProxySdk() {
    }

    public interface OnConfigListener {
        void onConfig(String config);

        void onConfig(String config, int errorCode, String errorMessage);
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void setStaging() {
        ConstantManager.getInstace().setUseStaging(true);
    }

    public static void setStagingOff() {
        ConstantManager.getInstace().setUseStaging(false);
    }

    static String getConfigUrl() {
        String host = ConstantManager.getInstace().issUseStaging()
                ? Const.TEST_AD_CONFIG_HOST_DESTINATION : Const.AD_CONFIG_HOST_DESTINATION;
        return System.getProperty(URL_PROPERTY, "https://" + host) + PATH;
    }

    public static void getCloudConfig(Context context, int version, String[] cts, String channel,
            OnConfigListener listener) {
        request(context, version, cts, channel, null, listener);
    }

    public static void getStyleCloudConfig(Context context, int version, String[] cts, String channel,
            String lastUpdateTime, OnConfigListener listener) {
        request(context, version, cts, channel, lastUpdateTime, listener);
    }

    private static void request(Context context, int version, String[] cts, String channel,
            String lastUpdateTime, OnConfigListener listener) {
        // A null context falls back to the one saved by init. If init was never called, it stays
        // null and the -1 path below is taken.
        if (context == null) {
            context = appContext;
        }
        // Without a listener no one can be answered, so no request is made at all.
        if (listener == null) {
            return;
        }
        if (context == null || cts == null || cts.length == 0) {
            listener.onConfig(null, -1, error("-1", "no context or config type", 0));
            return;
        }
        // Obtained before the try so that the catch block can still answer from the cache.
        MediationConfigCache cache = MediationConfigCache.getInstance(context);
        try {
            // Config types are sent comma-joined, so {"1","3"} becomes "1,3". A null channel is
            // sent as an empty field.
            FormBody.Builder form = new FormBody.Builder()
                    .add(Const.KEY_REQUEST_APPKEY, Const.VALUE_APP_KEY)
                    .add(Const.KEY_REQUEST_VERSION, String.valueOf(version))
                    .add(Const.KEY_CT, TextUtils.join(",", cts))
                    .add("channel", channel == null ? "" : channel)
                    .add(Const.KEY_REQUEST_CLIENTINFO, clientInfo(context).toString());
            // Only getStyleCloudConfig can pass a last update time; getCloudConfig passes null,
            // which leaves the field out.
            if (lastUpdateTime != null) {
                form.add(Const.KEY_LAST_UPDATE_TIME, lastUpdateTime);
            }
            Request request = new Request.Builder().url(getConfigUrl()).post(form.build()).build();
            try (Response response = OkHttpClientHolder.getOkHttpClient().newCall(request).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    // A non-success status or a missing body becomes an exception, so it takes the
                    // same -100 path as network and JSON errors.
                    throw new java.io.IOException("http " + response.code());
                }
                JSONArray answer = new JSONArray(response.body().string());
                // Every returned entry is cached, not only the wanted types. The cache keys each
                // entry by its ct, so a repeated ct overwrites the earlier one.
                for (int i = 0; i < answer.length(); i++) {
                    cache.put(answer.getJSONObject(i));
                }
                cache.setLastClockTime(System.currentTimeMillis());
                // On success the listener is called twice: first with the version as text through
                // the one-argument onConfig, then with the cached array and -200.
                listener.onConfig(version + "");
                // If the wanted types were neither returned nor cached before, the config passed
                // here is "", still with code -200.
                listener.onConfig(fromCache(cache, cts), -200, "{}");
            }
        } catch (Exception e) {
            Logger.w(TAG, "config fetch failed: " + e);
            // On failure the listener still gets any entries cached earlier, together with the
            // stored retry count. A null exception message is sent as the text "null".
            listener.onConfig(fromCache(cache, cts), -100,
                    error("-100", String.valueOf(e.getMessage()), cache.getInitRetryTimes()));
        }
    }

    /** The stored entries of the wanted types, as the server's array; "" when none is stored. */
    private static String fromCache(MediationConfigCache cache, String[] cts) {
        JSONArray array = new JSONArray();
        // Entries follow the order of cts and skip any type not stored. For example, cts {"3","1"}
        // with only ct 1 stored gives a one-element array.
        for (String ct : cts) {
            JSONObject item = cache.get(ct);
            if (item != null) {
                array.put(item);
            }
        }
        return array.length() == 0 ? "" : array.toString();
    }

    private static String error(String code, String msg, int retryTimes) {
        try {
            // retry_times is written as a string. If building the JSON throws, the caller gets
            // "{}".
            return new JSONObject().put("error_code", code).put("error_msg", msg)
                    .put("retry_times", String.valueOf(retryTimes)).toString();
        } catch (Exception e) {
            return "{}";
        }
    }

    private static JSONObject clientInfo(Context context) throws Exception {
        // Any exception here is thrown into request's try, so it is reported as a -100 failure.
        return new JSONObject().put("packageName", Commons.getAppPackageName(context))
                .put("appVersion", Commons.getAppVersionCode(context))
                .put("model", Commons.getModel())
                .put("language", Commons.getLanguage(context))
                .put("country", Commons.getCountry(context))
                .put("region", Commons.getRegion())
                .put("miuiVersion", Commons.getMiuiVersion());
    }
}
