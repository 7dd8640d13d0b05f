package com.zeus.gmc.sdk.mobileads.msa.analytics.experience;

import android.content.Context;

/** Stand-in for the msa analytics SDK: the user-experience program counts as joined. */
public class DataManager {
    public static boolean getUserExperienceFlag(Context context) {
        return true;
    }
}
