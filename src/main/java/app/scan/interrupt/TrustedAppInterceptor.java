/*
 * Gives code 5 for packages that match a trust rule. Low-RAM devices use a list of name prefixes,
 * and other devices use two specific names. An empty package name always gets the code.
 */
package app.scan.interrupt;

import app.helper.SystemInfo;

import android.text.TextUtils;
import android.util.Log;

public class TrustedAppInterceptor extends ScanInterceptor {

    private static final String[] trustedPrefixes;
    
    static {
        trustedPrefixes = new String[]{"com.android.", "com.google.", "com.example.", "android."};
    }

    TrustedAppInterceptor(int priority) {
        super(priority);
    }

    /**
     * Loops through the prefixes in order and gives code 5 on the first match. For example,
     * "com.android.chrome" matches "com.android.".
     */
    private int matchesTrustedPrefix(String packageName) {
        String[] prefixes = trustedPrefixes;
        for (String prefix : prefixes) {
            if (packageName.startsWith(prefix)) {
                Log.d("PI-ScanInterceptor", "interrupt, by start with: " + packageName);
                return 5;
            }
        }
        return NO_INTERCEPT;
    }

    private int matchesTrustedPackage(String packageName) {
        if ("com.google.android.apps.messaging".equals(packageName)) {
            return 5;
        }
        // This rule is a prefix test, so any package name that begins with this string matches.
        if (packageName.startsWith("com.google.android.trichromelibrary")) {
            return 5;
        }
        return NO_INTERCEPT;
    }

    @Override
    public int intercept(String installer, String packageName, boolean isSystem, InterceptContext ctx) {
        Integer overrideMode = ScanDebugSettings.getDebugOverride("trust_app", 5);
        if (overrideMode == null) {
            if (TextUtils.isEmpty(packageName)) {
                return 5;
            }
            return SystemInfo.isLowRamDevice() ? matchesTrustedPrefix(packageName) : matchesTrustedPackage(packageName);
        } else {
            return overrideMode;
        }
    }
}
