/*
 * Reports whether a dot-separated version string has more than three parts and its third part
 * parses to 17; empty input or a non-numeric third part yields false.
 */
package com.xiaomi.miglobaladsdk.internal.util;

import android.text.TextUtils;

public abstract class VersionUtils {
    private static final int STABLE_VERSION = 17;

    public static boolean isTargetVersion(String version){
        try {
            if (TextUtils.isEmpty(version)) {
                return false;
            }
            String[] versions = version.split("\\.");
            if (versions.length > 3 && !TextUtils.isEmpty(versions[2])) {
                int minorVersion = Integer.parseInt(versions[2]);
                if (minorVersion == STABLE_VERSION) {
                    return true;
                }
            }
        } catch (Exception ignored){
        }

        return false;
    }
}
