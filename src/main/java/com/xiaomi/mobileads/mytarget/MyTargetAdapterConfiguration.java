/*
 * Registers the myTarget adapters with the host SDK and prepares the myTarget SDK. A static map
 * ties each ad key type to an adapter class name, and "mt" and "mtnb" both map to the native
 * adapter. Version reporting combines two string resources with the SDK version read by
 * reflection. In test mode, initializeNetwork turns on debug mode and, if the debug.mad.mthash
 * system property is set, registers that value as a test device.
 */
package com.xiaomi.mobileads.mytarget;

import com.xiaomi.utils.Logger;

import android.content.Context;
import android.text.TextUtils;

import com.miui.global.packageinstaller.R;
import com.my.target.common.MyTargetConfig;
import com.my.target.common.MyTargetManager;
import com.xiaomi.miglobaladsdk.loader.BaseAdapterConfiguration;
import com.xiaomi.miglobaladsdk.report.SdkVersionBean;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class MyTargetAdapterConfiguration extends BaseAdapterConfiguration {
    private static final String TAG = "MyTargetAdapterConfiguration";
    private static final String PROP_DEVICE_HASH = "debug.mad.mthash";
    /**
     * Filled once in the static block and returned directly by getAdapterMap, so every caller sees
     * the same map instance.
     */
    private static HashMap<String, String> adapterMap = new HashMap<String, String>();

    static {
        adapterMap.put("mt", MyTargetNativeAdapter.class.getName());
        adapterMap.put("mtnb", MyTargetNativeAdapter.class.getName());
        adapterMap.put("mti", MyTargetInterstitialAdapter.class.getName());
        adapterMap.put("mtr", MyTargetRewardedVideoAdapter.class.getName());
        adapterMap.put("mtb", MyTargetBannerAdapter.class.getName());
    }

    @Override
    public Map<String, String> getAdapterMap() {
        return adapterMap;
    }

    public String getSdkAbbreviationCode() {
        return "mt";
    }

    public SdkVersionBean getSdkVersionAndAdapterVersion(Context context) {
        String sdkVersion = getVersionOrDefault(context,
                R.string.version_mt_sdk);
        String adapterVersion = getVersionOrDefault(context,
                R.string.version_mt_adapter);
        // The runtime version comes from the SDK class itself, so it can differ from the bundled
        // resource value; a failed lookup is reported as "not_found".
        String realSdkVersion = reflectSdkVersion();

        if (TextUtils.isEmpty(realSdkVersion)) {
            Logger.w(TAG, "Failed to get MyTarget SDK version, using empty string");
            realSdkVersion = "not_found";
        }

        return new SdkVersionBean(sdkVersion, adapterVersion, realSdkVersion);
    }

    @Override
    public void initializeNetwork(Context context, Map<String, Object> mapExtras) {
        // Outside test mode nothing is configured, so the SDK keeps its default settings.
        if (!isTestMode(mapExtras)) {
            return;
        }

        String deviceHash = getProp(PROP_DEVICE_HASH);
        if (TextUtils.isEmpty(deviceHash)) {
            Logger.w(TAG, "To enable test device, run: \"adb shell setprop "
                    + PROP_DEVICE_HASH + " YOUR_MY_TARGET_TEST_DEVICE_ID\"");
            // An empty property is normalized to null; debug mode is still enabled below, but no
            // test device is added.
            deviceHash = null;
        }

        MyTargetManager.setDebugMode(true);

        if (!TextUtils.isEmpty(deviceHash)) {
            Logger.i(TAG, "MyTarget add test device:" + deviceHash);
            MyTargetConfig myTargetConfig = new MyTargetConfig.Builder().withTestDevices(deviceHash).build();
            MyTargetManager.setSdkConfig(myTargetConfig);
        }
        Logger.i(TAG, "MyTarget sdk version:" + reflectSdkVersion());
    }


    /**
     * Returns null when the class or field is missing or not accessible, and callers must handle
     * that null.
     */
    private static String reflectSdkVersion() {
        String className = "com.my.target.common.MyTargetVersion";
        String fieldName = "VERSION";
        try {
            Class<?> BuildConfigClass = Class.forName(className);
            Field versionNameField = BuildConfigClass.getField(fieldName);
            return (String) versionNameField.get(null);
        } catch (ClassNotFoundException e) {
            Logger.e(TAG, "BuildConfig class not found: " + className, e);
        } catch (NoSuchFieldException e) {
            Logger.e(TAG, fieldName + " field not found in class", e);
        } catch (IllegalAccessException e) {
            Logger.e(TAG, "Cannot access field:" + fieldName, e);
        }
        return null;
    }
}
