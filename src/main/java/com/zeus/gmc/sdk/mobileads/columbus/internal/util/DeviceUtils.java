package com.zeus.gmc.sdk.mobileads.columbus.internal.util;

import android.content.Context;
import android.webkit.WebSettings;

public class DeviceUtils {
    /**
     * The system's default web user agent. Throws for a null context; the caller then falls back
     * to the http.agent property.
     */
    public static String getUserAgent(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }
}
