/*
 * Collects the facts the ad SDK reports: build and system properties, locale, network operator,
 * app and package version codes, whether this is the main process, and the user's ad choices.
 * Personalized ads need both the in-memory switch set by setPersonalizedAdEnabled and the consent
 * stored by setPersonalAd, and the stored value reads false until something writes it. The lookups
 * wrapped in try return a fallback of null, 0, -1 or "" instead of throwing.
 */
package com.xiaomi.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.xiaomi.miglobaladsdk.internal.util.ProcessUtils;

import java.util.Locale;

/** Device, app and user-choice facts the SDK puts in its requests and reports. */
public class Commons {
    /**
     * Key of the stored consent in the SDK's main preferences file; a read before any write gives
     * false.
     */
    private static final String PREF_PERSONAL_AD = "personal_ad";

    /**
     * Starts true, so until setPersonalizedAdEnabled(false) only the stored consent decides;
     * volatile so a write on one thread is seen by readers on others.
     */
    private static volatile boolean personalizedAdEnabled = true;
    /**
     * Null until setDarkModeFromMedia is called, which lets readers tell "not given" apart from
     * false.
     */
    private static volatile Boolean darkModeFromMedia;

    private Commons() {
    }

    /** A new instance of the named class if it is of the given type, else null. */
    public static <T> T createObject(String className, Class<T> type) {
        // Needs a no-argument constructor; a missing class or constructor, or one that throws, is
        // logged and gives null, while an object of the wrong type gives null without a log.
        try {
            Class<?> clazz = Class.forName(className);
            Object object = clazz.getDeclaredConstructor().newInstance();
            return type.isInstance(object) ? type.cast(object) : null;
        } catch (Throwable t) {
            Logger.w("Commons", "createObject failed: " + className);
            return null;
        }
    }

    public static String getRequestUrl(String scheme, String prefix, String host, String path) {
        // Plain concatenation: each piece must carry its own separators, since no slash or dot is
        // added.
        return scheme + prefix + host + path;
    }

    public static boolean isMainProcess(Context context) {
        String processName = ProcessUtils.getProcessName();
        // A null or empty name from ProcessUtils counts as the main process, so work gated on this
        // still runs when no name comes back.
        return TextUtils.isEmpty(processName) || processName.equals(context.getPackageName());
    }

    /** Native-banner DSP keys end in "nb" (mpnb, ydnb, fbnb, ...). */
    public static boolean isNativeBanner(String adKey) {
        return adKey != null && adKey.endsWith("nb");
    }

    public static void setPersonalizedAdEnabled(boolean enabled) {
        personalizedAdEnabled = enabled;
    }

    public static boolean isPersonalizedAdEnabled(Context context) {
        // Both must hold: stored consent true with the switch set false gives false.
        return personalizedAdEnabled && getPersonalAd(context);
    }

    /** The GDPR consent given to MiAdManager, kept across restarts. */
    public static void setPersonalAd(Context context, boolean consent) {
        new PreferenceHelper(PreferenceHelper.getMIADSDK()).putBoolean(PREF_PERSONAL_AD, consent);
    }

    public static boolean getPersonalAd(Context context) {
        return new PreferenceHelper(PreferenceHelper.getMIADSDK()).getBoolean(PREF_PERSONAL_AD, false);
    }

    public static Boolean getDarkModeFromMedia() {
        return darkModeFromMedia;
    }

    public static void setDarkModeFromMedia(Boolean darkMode) {
        darkModeFromMedia = darkMode;
    }

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    public static long getAppVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.getLongVersionCode();
        } catch (Exception e) {
            return 0;
        }
    }

    /** The version code of an installed package, or -1 when it is not installed. */
    public static int getPackageVersionCode(Context context, String packageName) {
        try {
            // The cast keeps only the low 32 bits of the long version code.
            return (int) context.getPackageManager().getPackageInfo(packageName, 0).getLongVersionCode();
        } catch (Exception e) {
            return -1;
        }
    }

    public static String getLanguage(Context context) {
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry(Context context) {
        return Locale.getDefault().getCountry();
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBuildType() {
        return Build.TYPE;
    }

    public static String getChannel() {
        return SystemProperties.get("ro.miui.customized.region", "");
    }

    public static String getRegion() {
        // Falls back to the default locale's country when the property is unset.
        return SystemProperties.get("ro.miui.region", Locale.getDefault().getCountry());
    }

    public static String getMiuiVersion() {
        return SystemProperties.get("ro.miui.ui.version.name", "");
    }

    public static String getMCC_MNC(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null TelephonyManager gives "", and so does any exception from the lookup.
            return tm == null ? "" : tm.getNetworkOperator();
        } catch (Exception e) {
            return "";
        }
    }
}
