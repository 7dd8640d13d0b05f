/*
 * Static accessors for shared ad settings kept in one PreferenceHelper store named
 * common_ad_setting. It holds the advertising ID, the limit-ad-tracking flag and a cleanup flag,
 * and also returns the user agent from the http.agent system property. The static initializer
 * creates the helper when the class is first used.
 */
package com.xiaomi.miglobaladsdk.config;

import com.xiaomi.utils.PreferenceHelper;

import com.xiaomi.utils.Logger;

public class ConfigRequestCommon {

    private static final String TAG = "ConfigRequestCommon";

    private static final String ADVERTISING_ID = "advertising_id";
    private static final String LIMIT_AD_TRACKING_ENABLED = "limit_ad_tracking_enabled";

    private static final String AD_SETTING = "common_ad_setting";

    private static PreferenceHelper sPreference;

    private static final String KEY_FLAG = "flag";

    static {
        sPreference = new PreferenceHelper(AD_SETTING);
    }

    public static String getAdvertisingId() {
        // Returns an empty string when no ID has been saved.
        return sPreference.getString(ADVERTISING_ID,"");
    }

    public static String getUserAgent(){
        // System.getProperty returns null when http.agent is unset.
        String userAgent = System.getProperty("http.agent");
        Logger.d(TAG,"UserAgent: "+userAgent);
        return userAgent;
    }

    public static boolean isLimitAdTrackingEnabled() {
        // Defaults to true when unset, so tracking counts as limited until
        // setLimitAdTrackingEnabled runs. isSetLimitAdTrackingEnabled tells an unset key apart
        // from a stored true.
        return sPreference.getBoolean(LIMIT_AD_TRACKING_ENABLED,true);
    }

    public static boolean isSetLimitAdTrackingEnabled() {
        return sPreference.containsKey(LIMIT_AD_TRACKING_ENABLED);
    }

    public static boolean isSpCleaned() {
        // False until setSpCleaned stores true; nothing here clears it again.
        return sPreference.getBoolean(KEY_FLAG,false);
    }

    public static void setAdvertisingId(String adid) {
        sPreference.putString(ADVERTISING_ID, adid);
    }

    public static void setLimitAdTrackingEnabled(boolean isEnabled) {
        sPreference.putBoolean(LIMIT_AD_TRACKING_ENABLED, isEnabled);
    }

    public static void setSpCleaned() {
        sPreference.putBoolean(KEY_FLAG,true);
    }
}
