/*
 * Connects the Yandex SDK to the mediation loader. getAdapterMap maps ad key types to adapter
 * class names, with "yd" and "ydnb" both going to the native adapter.
 * getSdkVersionAndAdapterVersion reports versions from string resources plus the library's own
 * version. initializeNetwork posts the SDK initialization to the main looper.
 */
package com.xiaomi.mobileads.yandex;

import com.xiaomi.utils.Logger;

import android.content.Context;
import android.os.Handler;

import com.miui.global.packageinstaller.R;
import com.xiaomi.miglobaladsdk.loader.BaseAdapterConfiguration;
import com.xiaomi.miglobaladsdk.report.SdkVersionBean;
import com.yandex.mobile.ads.common.InitializationListener;
import com.yandex.mobile.ads.common.MobileAds;

import java.util.HashMap;
import java.util.Map;

public class YandexAdapterConfiguration extends BaseAdapterConfiguration {

    private static final String TAG = "YandexAdapterConfiguration";
    /**
     * Static and filled once by the block below. getAdapterMap returns this same mutable map, so a
     * change made by any caller is seen by every instance.
     */
    private static HashMap<String, String> adapterMap = new HashMap<>();

    static {
        adapterMap.put("yd", YandexNativeAdapter.class.getName());
        adapterMap.put("ydnb", YandexNativeAdapter.class.getName());
        adapterMap.put("ydi", YandexInterstitialAdapter.class.getName());
        adapterMap.put("ydr", YandexRewardedVideoAdapter.class.getName());
        adapterMap.put("ydo", YandexAppOpenAdAdapter.class.getName());
    }

    @Override
    public Map<String, String> getAdapterMap() {
        Logger.i(TAG, "AdAdapter: " + adapterMap.toString());
        return adapterMap;
    }

    public String getSdkAbbreviationCode() {
        return "yd";
    }

    public SdkVersionBean getSdkVersionAndAdapterVersion(Context context) {
        String sdkVersion = getVersionOrDefault(context, R.string.version_yd_sdk);
        String adapterVersion = getVersionOrDefault(context, R.string.version_yd_adapter);
        return new SdkVersionBean(sdkVersion, adapterVersion, MobileAds.getLibraryVersion());
    }

    @Override
    public void initializeNetwork(Context context, Map<String, Object> extras) {
        // Posting through a main-looper Handler makes initialization run on the main thread, and
        // later, even when the caller is already on that thread.
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // for debug
                if (isTestMode(extras)) {
                    Logger.d(TAG, "Yandex sdk version:" + MobileAds.getLibraryVersion());
                    MobileAds.enableLogging(true);
                    MobileAds.enableDebugErrorIndicator(true);
                }
                MobileAds.initialize(context, new InitializationListener() {
                    @Override
                    public void onInitializationCompleted() {
                        Logger.i(TAG, "SDK initialized");
                    }
                });
            }
        });
    }
}
