package com.zeus.gmc.sdk.mobileads.msa.analytics.experience;

import android.content.Context;

/** Stand-in for the msa analytics SDK's settings observer; there is no system setting to watch. */
public class PubsubUserExperienceObserver {
    private static final PubsubUserExperienceObserver INSTANCE = new PubsubUserExperienceObserver();

    public static PubsubUserExperienceObserver getInstance() {
        return INSTANCE;
    }

    public void register(Context context) {
    }
}
