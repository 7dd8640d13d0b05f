package com.xiaomi.utils;

import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;

/** Device facts the SDK's HTTP client and managers ask for. */
public class DeviceUtils {
    private DeviceUtils() {
    }

    /** The WebView's user agent, else the JVM's, else a plain one; never null. */
    public static String getWebViewUserAgent(Context context) {
        String ua = null;
        try {
            ua = WebSettings.getDefaultUserAgent(context);
        } catch (Throwable t) {
            Logger.d("DeviceUtils", "no WebView user agent");
        }
        if (ua == null) {
            ua = System.getProperty("http.agent");
        }
        return ua != null ? ua : "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    /** The E10 series is treated as a high-end model whose closed DSPs are skipped. */
    public static boolean isE10() {
        return Build.DEVICE != null && Build.DEVICE.toLowerCase().startsWith("e10");
    }
}
