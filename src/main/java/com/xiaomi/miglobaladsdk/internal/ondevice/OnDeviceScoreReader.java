package com.xiaomi.miglobaladsdk.internal.ondevice;

import com.xiaomi.utils.PreferenceHelper;

import android.text.TextUtils;

/**
* A simple helper for reading the on device score.
*/
public abstract class OnDeviceScoreReader {

    private static PreferenceHelper scoreStore;

    /**
    * Return whether on device score is available.
    *
    * @return Whether there is a stored on device score or not.
    */
    public static boolean hasOnDeviceScore() {
        // TextUtils.isEmpty counts both null and an empty string as no score.
        return !TextUtils.isEmpty(getOnDeviceScore());
    }

    /**
    * Return the on device score in string format. An empty string will be returned if there is no stored on device score.
    *
    * @return The stored on device score or "" if there is none.
    */
    public static String getOnDeviceScore() {
        // Created on the first read and reused by every later call.
        if (scoreStore == null) {
            scoreStore = new PreferenceHelper("columbus_on_device_intelligence");
        }
        // A missing key yields "", which hasOnDeviceScore reads as absent.
        return scoreStore.getString("onDeviceScore", "");
    }

}
