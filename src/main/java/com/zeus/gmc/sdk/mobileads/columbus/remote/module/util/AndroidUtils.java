package com.zeus.gmc.sdk.mobileads.columbus.remote.module.util;

import android.content.Context;

import java.util.Locale;

public class AndroidUtils {
    /**
     * The device's region: the country of the context's first locale, or of the default locale
     * without a context.
     */
    public static String getRegion(Context context) {
        if (context != null) {
            return context.getResources().getConfiguration().getLocales().get(0).getCountry();
        }
        return Locale.getDefault().getCountry();
    }
}
