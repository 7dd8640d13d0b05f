/*
 * Sets up the PAG SDK for the mediation layer: it reports SDK and adapter versions, maps ad-type
 * codes to adapter class names, and initializes the SDK. Initialization reads the app id from
 * manifest metadata, swaps in a fixed id in test mode, and builds a PAGConfig from process mode,
 * consent, the debug flag and user data. The debug flag is a static shared by all instances, so
 * setDebugLog affects only configs built after it is called, and test mode forces it on.
 */
package com.xiaomi.mobileads.pangle;

import com.xiaomi.utils.Logger;

import android.content.Context;
import android.text.TextUtils;

import com.miui.global.packageinstaller.R;
import com.bytedance.sdk.openadsdk.api.init.PAGConfig;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.xiaomi.miglobaladsdk.loader.BaseAdapterConfiguration;
import com.xiaomi.miglobaladsdk.report.SdkVersionBean;
import com.xiaomi.utils.Commons;

import java.util.HashMap;
import java.util.Map;

public class PangleAdapterConfiguration extends BaseAdapterConfiguration {

    private static final String TAG = "PangleAdapterConfiguration";
    private static boolean sPangleDebugLog = false;
    private static final String KEY_PANGLE_APP_ID = "com.xiaomi.mobileads.pangle.APP_KEY";

    public String getSdkAbbreviationCode() {
        return "pg";
    }

    /**
     * 返回 SDK 和 adapter 版本号
     */
    public SdkVersionBean getSdkVersionAndAdapterVersion(Context context) {

        // Both versions come from string resources, with getVersionOrDefault supplying a value
        // when one cannot be read.
        String sdkVersion = getVersionOrDefault(context, R.string.version_pg_sdk);

        String adapterVersion = getVersionOrDefault(context, R.string.version_pg_adapter);

        return new SdkVersionBean(sdkVersion, adapterVersion, PAGSdk.getSDKVersion());
    }

    /**
     * Keys are the ad key types the adapters report; for example "pgo" matches
     * PangleAppOpenAdAdapter.getAdKeyType. getAdapterMap returns this same static map rather than
     * a copy.
     */
    private static HashMap<String, String> adapterMap = new HashMap<>();
    static {
        adapterMap.put("pg", PangleNativeAdapter.class.getName());
        adapterMap.put("pgb", PangleBannerAdapter.class.getName());
        adapterMap.put("pgi", PangleInterstitialAdapter.class.getName());
        adapterMap.put("pgr", PangleRewardedVideoAdapter.class.getName());
        adapterMap.put("pgo", PangleAppOpenAdAdapter.class.getName());
    }

    @Override
    public void initializeNetwork(Context context, Map<String, Object> paramsMap) {
        if (context == null) {
            Logger.e(TAG, "Context can not be null!");
            return;
        }
        // Metadata is read through the application context.
        String appKey = getMetaData(context.getApplicationContext(), KEY_PANGLE_APP_ID);

        if (TextUtils.isEmpty(appKey)) {
            Logger.e(TAG, "appKey cannot be null");
            return;
        }
        // Test mode replaces the key only after the empty check, so a missing manifest entry still
        // stops initialization in test mode.
        if (isTestMode(paramsMap)) {
            sPangleDebugLog = true;
            Logger.i(TAG, "Pangle init test app key");
            Logger.i(TAG, "Pangle sdk version:" + PAGSdk.getSDKVersion());
            appKey = "8025677";
        }
        // Consent is 1 only when getPersonalAd returns Boolean.TRUE; null or false gives 0.
        // Multi-process support is the inverse of isOnlyMainProcess.
        PAGConfig pagConfig = new PAGConfig.Builder()
                .supportMultiProcess(!isOnlyMainProcess())
                .setGDPRConsent(Boolean.TRUE.equals(Commons.getPersonalAd(context)) ? 1 : 0)
                .appId(appKey)
                .debugLog(sPangleDebugLog)
                .setUserData(getUserData())
                .build();

        // Both callbacks only log, so callers are never told whether initialization succeeded.
        PAGSdk.init(context, pagConfig, new PAGSdk.PAGInitCallback() {
            @Override
            public void success() {
                Logger.d(TAG, "pangle init success " + ", isOnlyMainProcess: " + isOnlyMainProcess());
            }

            @Override
            public void fail(int code, String msg) {
                Logger.e(TAG, "pangle init fail");
            }
        });
    }


    /**
     * Builds a JSON array of name/value objects with the adapter version substituted into the
     * second entry.
     */
    private String getUserData() {
        return String.format("[{\"name\":\"mediation\",\"value\":\"examplemediator\"},{\"name\":\"adapter_version\",\"value\":\"%s\"}]", "7.7.0.2.3");
    }

    @Override
    public Map<String, String> getAdapterMap() {
        Logger.d(TAG, "AdAdapter: " + adapterMap.toString());
        return adapterMap;
    }

    /**
     * 可以配置是否开启适配器日志
     */
    public static void setDebugLog(boolean value){
        sPangleDebugLog = value;
    }
}
