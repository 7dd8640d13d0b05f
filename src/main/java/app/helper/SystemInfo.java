/*
 * Reads device, OS, carrier, region and channel values from system properties, Build, and another
 * package's meta-data, caching most of them in static fields. Many getters build on one another:
 * region and OS version name depend on the low-RAM check, which in turn depends on the
 * native-Android flag. The tier checks combine the RSA version, RSA feature, customized region and
 * client id base. Getters that cache behind TextUtils.isEmpty read an empty property again on
 * every call, while getters that cache behind a null check keep an empty result. The session id
 * and time are also kept here and are regenerated by refreshSession.
 */
package app.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.os.BaseBundle;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;

import com.miui.global.packageinstaller.ScanApp;
import com.miui.global.packageinstaller.compat.PackageManagerCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import miuix.core.util.SystemProperties;

/**
 * 辅助工具类，封装 Build 的常用属性
 */
public abstract class SystemInfo {

    private static volatile String customizedRegion;
    private static volatile String rsaVersion;
    private static volatile String rsaFeature;

    private static volatile String clientIdBase;
    /**
     * These lists are public and mutable, and isAllowedChannelAndRegion reads them on each call.
     * Channels match exactly, while regions match ignoring case.
     */
    public static final ArrayList<String> allowedChannels = new ArrayList<>(Arrays.asList("ias", "isa"));
    public static final ArrayList<String> allowedRegions = new ArrayList<>(Collections.singletonList("IN"));

    private static final String logTag = "i";
    private static volatile String cotaCarrier = null;
    private static volatile String persistCarrierName = null;

    private static String carrierName;
    private static volatile String language;

    /**
     * null means the value has not been computed yet. Once a wrapper is set, nothing here changes
     * its value.
     */
    private static AtomicBoolean lowRamDevice = null;
    private static AtomicBoolean hasMiOsVersionCode = null;
    private static AtomicBoolean nativeAndroid = null;
    private static String osVersionCode;

    private static String osVersionName;

    private static String marketName = null;
    private static String osIncremental;

    /**
     * Written by refreshSession and read through getSessionId, which creates a session when the id
     * is empty.
     */
    public static volatile long sessionTime;
    public static volatile String sessionId;


    /**
     * 是否为低内存设备
     */
    public static boolean isLowRamDevice() {
        // A native-Android device always counts as low-RAM. Otherwise ActivityManager decides, and
        // if that service is unavailable, an empty OS version code counts as low-RAM. The result
        // is computed once and cached.
        if (lowRamDevice == null) {
            if (isNativeAndroid()) {
                lowRamDevice = new AtomicBoolean(true);
            } else {
                ActivityManager activityManager = (ActivityManager)
                        ScanApp.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
                if (activityManager != null) {
                    lowRamDevice = new AtomicBoolean(activityManager.isLowRamDevice());
                } else {
                    lowRamDevice = new AtomicBoolean(TextUtils.isEmpty(SystemInfo.getOsVersionCode()));
                }
            }
        }
        return lowRamDevice.get();
    }

    public static boolean isNativeAndroid() {
        if (nativeAndroid == null) {
            // Defaults to false when the property is absent.
            boolean nativeAndroidValue = SystemProperties.getBoolean("ro.config.native_android", false);
            nativeAndroid = new AtomicBoolean(nativeAndroidValue);
        }
        return nativeAndroid.get();
    }

    /**
     * Holds "true" or "false" as text. An empty value means isTier1 has not cached a result yet.
     */
    private static volatile String tierCache;

    /**
     * Any one of three sources makes the device tier 1. The first match caches true, and false is
     * cached only when none match. Once a result is cached, later property changes are not seen.
     */
    public static boolean isTier1() {
        // 检查缓存，如果已经计算过，直接返回
        if (!TextUtils.isEmpty(tierCache)) {
            return Boolean.parseBoolean(tierCache);
        }

        // 检查系统标识
        String tier = getRsaVersion();
        if ("tier1".equals(tier)) {
            tierCache = String.valueOf(true);
            return true;
        }

        // 检查特定地区
        String region = getCustomizedRegion();
        if (!TextUtils.isEmpty(region)) {
            switch (region) {
                case "es_telefonica":
                case "es_vodafone":
                case "fr_orange":
                    tierCache = String.valueOf(true);
                    return true;
                default:
                    break;
            }
        }

        // 检查Android客户端ID
        String rvo3 = getClientIdBase();
        if ("android-xiaomi-rvo3".equals(rvo3)) {
            tierCache = String.valueOf(true);
            return true;
        }

        // 如果以上条件都不满足，返回false并缓存结果
        tierCache = String.valueOf(false);
        return false;
    }


    public static boolean hasMiOsVersionCode() {
        if (hasMiOsVersionCode == null) {
            // A nonempty value here decides which property family getOsVersionCode,
            // getOsVersionName and getOsIncremental read.
            String miOsVersionCode = SystemProperties.get("ro.mi.os.version.code");
            hasMiOsVersionCode = new AtomicBoolean(!TextUtils.isEmpty(miOsVersionCode));
        }
        return hasMiOsVersionCode.get();
    }

    /**
     * Desc: 判断该包约束的渠道和地区
     */
        public static boolean isAllowedChannelAndRegion (Context context){
            // Both conditions must hold: the named package's channel_key must equal an allowed
            // channel exactly, and ro.miui.build.region must equal an allowed region ignoring
            // case, so "in" passes. Without a meta-data bundle the method returns false at once.
            BaseBundle b = PackageManagerCompat.getMetaDataFromOtherPackage("com.xiaomi.mipicks", context);
            if (null == b) {
                Log.d(logTag, "bundle b is null return false.");
                return false;
            }

            boolean allowedChannel = false;
            for (String expectedChannel : allowedChannels) {
                if (TextUtils.equals(b.getString("channel_key"), expectedChannel)) {
                    allowedChannel = true;
                    break;
                }
            }

            boolean allowedRegion = false;
            String region = SystemProperties.get("ro.miui.build.region");
            for (String expectedRegion : allowedRegions) {
                if (expectedRegion.equalsIgnoreCase(region)) {
                    allowedRegion = true;
                    break;
                }
            }
            return allowedChannel && allowedRegion;

        }

    /**
     * rsa feature 是否为 tier1、tier2 或 tier3
     */
    public static boolean isTier123() {
        // Reads the RSA feature property, not the RSA version that isTier1 checks, so the two
        // checks can disagree on the same device.
        String feature = getRsaFeature();
        return "tier1".equals(feature) || "tier2".equals(feature) || "tier3".equals(feature);
    }

    /**
     * 使用系统属性来判断是否是rvo3
     */
    public static boolean isXiaomiRvo3() {
        String clientIdBase = getClientIdBase();
        return "android-xiaomi-rvo3".equals(clientIdBase);
    }

    public static boolean hasRsaOrClientId() {
        // Feature tiers 1 to 3 exclude the device. Otherwise a nonempty RSA version or client id
        // base is enough.
        if (isTier123()) return false;
        String rsaVersion = getRsaVersion();
        String rsaId = getClientIdBase();
        return !TextUtils.isEmpty(rsaVersion) || !TextUtils.isEmpty(rsaId);
    }

    /**
     * 是否为 Tier 1 的 RSA 机型
     */
    public static boolean isTier1Rsa() {
        // Because hasRsaOrClientId is false for feature tiers 1 to 3, this is true only when the
        // RSA version is "tier1" and the RSA feature is none of tier1, tier2 or tier3.
        return hasRsaOrClientId() && "tier1".equals(getRsaVersion());
    }

    public static void refreshSession() {
        sessionTime = System.currentTimeMillis();
        // The id joins a time-based UUID, generated from the app start time, with the current
        // milliseconds, giving the form "<uuid>_<millis>".
        sessionId = UuidGenerator.timeBasedUuid(ScanApp.getStartTime()).toString() + "_" + sessionTime;
    }

    public static String getCotaCarrier() {

        // A null check means whatever the property returns, even an empty string, is cached, so
        // the property is read only once.
        if (cotaCarrier == null) {
            cotaCarrier = SystemProperties.get("persist.sys.cota.carrier");
        }

        return cotaCarrier;
    }

    public static String getPersistCarrierName() {
        if (persistCarrierName == null) {
            persistCarrierName = SystemProperties.get("persist.sys.carrier.name");
        }
        return persistCarrierName;
    }

    public static String getCarrierName() {
        if (carrierName == null) {
            carrierName = SystemProperties.get("ro.carrier.name");
        }
        return carrierName;
    }

    /**
     * 优先返回定制地区，否则返回 persist.sys.carrier.name
     */
    public static String getCarrierOrSystemName() {
        String region = getCustomizedRegion();
        // An empty customized region falls through to the persisted carrier name.
        if (!TextUtils.isEmpty(region)) {
            return region;
        }

        return getPersistCarrierName();
    }

    private static String userAgent;

    public static String getUserAgent() {

        if (userAgent == null) {
            // If the WebView default user agent throws, the JVM's http.agent property is used
            // instead. If both give null, the next call tries again.
            try {
                userAgent = WebSettings.getDefaultUserAgent(ScanApp.getAppContext());
            } catch (Throwable e) {
                userAgent = System.getProperty("http.agent");
            }
        }
        return userAgent;
    }

    public static String getDevice() {
        return Build.DEVICE;
    }

    public static String getLanguage2() {
        // Cached on first use, so a later change of locale is not reflected.
        if (language == null) {
            language = Locale.getDefault().getLanguage();
        }
        return language;
    }

    private static volatile String marketBaseChannel;

    public static String getMarketBaseChannel() {
        if (marketBaseChannel == null) {
            marketBaseChannel = ChannelReader.findChannel(ScanApp.getAppContext());
        }
        // Logs on every call, whether the value was cached or not.
        Log.d(logTag, "getMarketBaseChannel: " + marketBaseChannel);
        return marketBaseChannel;
    }

    private static String channelKey;

    public static String getChannelKey() {
        if (channelKey == null) {

            BaseBundle b = PackageManagerCompat.getMetaDataFromOtherPackage("com.xiaomi.mipicks", ScanApp.getAppContext());
            // Missing meta-data caches an empty string, so the lookup is not repeated.
            if (null != b) {
                channelKey = b.getString("channel_key", "");
            } else {
                Log.e(logTag, "meta-data bundle is null");
                channelKey = "";
            }
        }
        return channelKey;
    }

    /**
     * ro.product.marketname，缺省为 Build.MODEL
     */
    public static String getMarketName() {
        if (marketName == null) {
            marketName = SystemProperties.get("ro.product.marketname", Build.MODEL);
        }
        return marketName;
    }

    public static String getOsVersionCode() {
        if (osVersionCode == null) {
            // Picks one of two property families by hasMiOsVersionCode. An empty result stays
            // cached, because the cache check is on null.
            if (hasMiOsVersionCode()) {
                osVersionCode = SystemProperties.get("ro.mi.os.version.code");
            } else {
                osVersionCode = SystemProperties.get("ro.miui.ui.version.code");
            }
        }
        return osVersionCode;
    }

    public static String getOsVersionName() {
        if (osVersionName == null) {
            // Low-RAM devices report Build.VERSION.BASE_OS instead of reading a version-name
            // property.
            if (isLowRamDevice()) {
                osVersionName = Build.VERSION.BASE_OS;
            } else {
                if (hasMiOsVersionCode()) {
                    osVersionName = SystemProperties.get("ro.mi.os.version.name");
                } else {
                    osVersionName = SystemProperties.get("ro.miui.ui.version.name");
                }
            }
        }
        return osVersionName;
    }

    public static String getOsIncremental() {
        if (osIncremental == null) {
            // Without the newer property family, the value falls back to
            // Build.VERSION.INCREMENTAL.
            if (hasMiOsVersionCode()) {
                osIncremental = SystemProperties.get("ro.mi.os.version.incremental");
            } else {
                osIncremental = Build.VERSION.INCREMENTAL;
            }
        }
        return osIncremental;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getDeviceKey() {
        // Returns the network type name from NetworkUtils rather than any device property.
        return NetworkUtils.getNetworkTypeName();
    }

    private static String region;

    public static String getRegion() {
        if (TextUtils.isEmpty(region)) {
            // Low-RAM devices read the region property directly, and other devices ask the
            // platform Build class. An empty result is not cached, so it is looked up again on the
            // next call.
            if (isLowRamDevice()) {
                region = SystemProperties.get("ro.miui.region");
            } else {
                region = miui.os.Build.getRegion();
            }
        }
        return region;
    }

    private static String buildRegion;

    public static String getAndroidRelease() {
        return Build.VERSION.RELEASE;
    }

    public static String getClientIdBase() {
        if (TextUtils.isEmpty(clientIdBase)) {
            // A failed property read stores an empty string. Because the cache check uses isEmpty,
            // empty values are read again on every call.
            try {
                clientIdBase = SystemProperties.get("ro.com.google.clientidbase.ms");
            } catch (Exception e) {
                clientIdBase = "";
            }
        }
        return clientIdBase;
    }

    public static String getCustomizedRegion() {
        if (TextUtils.isEmpty(customizedRegion)) {
            // An empty property is read again on every call, and isTier1 and
            // getCarrierOrSystemName both depend on it.
            customizedRegion = SystemProperties.get("ro.miui.customized.region");
        }
        return customizedRegion;
    }

    public static String getRsaVersion() {
        if (TextUtils.isEmpty(rsaVersion)) {
            try {
                // A thrown read stores an empty string, which hasRsaOrClientId treats as no RSA
                // version.
                rsaVersion = SystemProperties.get("ro.com.miui.rsa");
            } catch (Exception e) {
                rsaVersion = "";
            }
        }
        return rsaVersion;
    }

    public static String getRsaFeature() {
        if (TextUtils.isEmpty(rsaFeature)) {
            try {
                rsaFeature = SystemProperties.get("ro.com.miui.rsa.feature");
            } catch (Exception e) {
                // On error this caches "unknown", and isTier123 treats that as no tier.
                rsaFeature = "unknown";
                Log.e("Client", e.getMessage());
            }
        }
        return rsaFeature;
    }

    public static String getBuildRegion() {
        // Read from the same property that isAllowedChannelAndRegion reads directly, but cached
        // here.
        if (TextUtils.isEmpty(buildRegion)) {
            buildRegion = SystemProperties.get("ro.miui.build.region");
        }
        return buildRegion;
    }


    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static String getSessionId() {
        // Creates a session on first use. After that the same id is returned until refreshSession
        // runs again.
        if (TextUtils.isEmpty(sessionId)) {
            refreshSession();
        }
        return sessionId;
    }

    public static int getAppVersionCode() {
        return 392;
    }
}
