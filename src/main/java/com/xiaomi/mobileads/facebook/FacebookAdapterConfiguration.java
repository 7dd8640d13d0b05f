/*
 * Describes the Facebook Audience Network adapters to the mediation loader and starts that SDK. A
 * static map ties each ad key to the adapter class that serves it, and
 * getSdkVersionAndAdapterVersion reports resource-configured versions beside the version read from
 * the SDK's BuildConfig by reflection. initializeNetwork stops when the context is null or
 * personalized ads are off, applies test settings from system properties in test mode, and
 * initializes the SDK only when it is not yet initialized and only in the default process.
 */
package com.xiaomi.mobileads.facebook;

import com.xiaomi.utils.Logger;

import android.content.Context;
import android.text.TextUtils;

import com.miui.global.packageinstaller.R;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.xiaomi.miglobaladsdk.loader.BaseAdapterConfiguration;
import com.xiaomi.miglobaladsdk.report.SdkVersionBean;
import com.xiaomi.utils.Commons;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class FacebookAdapterConfiguration extends BaseAdapterConfiguration {
    private static final String TAG = "FacebookAdapterConfiguration";
    /**
     * Filled once in the static block; "fb" and "fbnb" both map to the native adapter.
     */
    private static HashMap<String, String> adapterMap = new HashMap<>();
    private static final String PROP_DEVICE_HASH = "debug.mad.fbhash";
    private static final String PROP_AD_TYPE = "debug.mad.fbtype";

    static {
        adapterMap.put("fb", FacebookNativeAdapter.class.getName());
        adapterMap.put("fbnb", FacebookNativeAdapter.class.getName());
        adapterMap.put("fbb", FacebookBannerAdapter.class.getName());
        adapterMap.put("fbi", FacebookInterstitialAdapter.class.getName());
        adapterMap.put("fbr", FacebookRewardedVideoAdapter.class.getName());
    }

    /**
     * Reads VERSION_NAME from the SDK's BuildConfig at run time; returns null when the class or
     * field is missing or the field cannot be accessed.
     */
    private static String reflectSdkVersion() {
        String version = null;

        try {
            Class<?> buildConfigClazz = Class.forName("com.facebook.ads.BuildConfig");
            Field versionNameField = buildConfigClazz.getField("VERSION_NAME");
            version = (String) versionNameField.get(null);
        } catch (ClassNotFoundException e) {
            Logger.e(TAG, "BuildConfig class not found: com.facebook.ads.BuildConfig", e);
        } catch (NoSuchFieldException e) {
            Logger.e(TAG, "VERSION_NAME field not found in BuildConfig", e);
        } catch (IllegalAccessException e) {
            Logger.e(TAG, "Cannot access VERSION_NAME field", e);
        }
        return version;
    }

    @Override
    public Map<String, String> getAdapterMap() {
        Logger.d(TAG, "AdAdapter: " + adapterMap.toString());
        // Returns the shared static map itself, not a copy.
        return adapterMap;
    }

    public String getSdkAbbreviationCode() {
        return "fb";
    }

    public SdkVersionBean getSdkVersionAndAdapterVersion(Context context) {
        final String sdkVersion = getVersionOrDefault(context, R.string.version_fb_sdk);
        final String adapterVersion = getVersionOrDefault(context, R.string.version_fb_adapter);
        String realSdkVersion = reflectSdkVersion();
        // A null or empty detected version is reported as "not_found".
        if (TextUtils.isEmpty(realSdkVersion)) {
            realSdkVersion = "not_found";
        }
        return new SdkVersionBean(sdkVersion, adapterVersion, realSdkVersion);
    }

    @Override
    public void initializeNetwork(Context context, Map<String, Object> localExtras) {
        if (context == null) {
            Logger.e(TAG, "context is null");
            return;
        }
        // Returns before any SDK call when personalized ads are disabled for this context.
        if (!Commons.isPersonalizedAdEnabled(context)) {
            Logger.e(TAG, "Facebook init fail by GDPR");
            return;
        }

        if (isTestMode(localExtras)) {
            com.facebook.ads.AdSettings.setTestMode(true);
            String facebookDeviceHashId = getProp(PROP_DEVICE_HASH);
            if (!TextUtils.isEmpty(facebookDeviceHashId)) {
                com.facebook.ads.AdSettings.addTestDevice(facebookDeviceHashId);
            }
            // The value must match a TestAdType constant name exactly; valueOf throws for any
            // other name, which is caught and logged.
            String type = getProp(PROP_AD_TYPE);
            if (!TextUtils.isEmpty(type)) {
                try {
                    com.facebook.ads.AdSettings.setTestAdType(AdSettings.TestAdType.valueOf(type));
                } catch (Exception e) {
                    Logger.e(TAG, "set facebook test ad type failed", e);
                }
            }
            Logger.d(TAG, "Facebook init test mode");
            Logger.d(TAG, "Facebook sdk version:" + reflectSdkVersion());
        }

        boolean sdkInitialized = AudienceNetworkAds.isInitialized((context));

        // Initialization needs both conditions: not yet initialized and running in the default
        // process; it uses the application context.
        if (!sdkInitialized && isDefaultProcess(context)) {
            try {
                Logger.d(TAG, "Facebook Sdk Init");
                AudienceNetworkAds.initialize(context.getApplicationContext());
            } catch (Exception e) {
                Logger.e(TAG, "InitializeSdk exception", e);
            }
        }

    }

}
