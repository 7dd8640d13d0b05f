package com.xiaomi.miglobaladsdk.internal.privacy;

import com.xiaomi.miglobaladsdk.internal.util.AppContext;
import com.xiaomi.utils.Commons;

/** Takes the privacy status from the consent given to MiAdManager. */
public class PrivacyManager {
    private PrivacyManager() {
    }

    public static void init() {
        PrivacyStatus.setStatus(Commons.getPersonalAd(AppContext.get()) ? 1 : 0);
    }
}
