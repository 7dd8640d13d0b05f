package com.miui.global.packageinstaller;

import app.prefs.AppSettings;

/**
 * The splash-ad switch that SystemAdContentProvider hands to the system: on while the user's ad
 * recommendation setting is on (the same "> 0" test as the other ad readers of that setting).
 */
public final class SplashAdSwitch {
    private SplashAdSwitch() {
    }

    public static boolean isEnabled() {
        return AppSettings.getInstance().getAdsRecommendEnable() > 0;
    }
}
