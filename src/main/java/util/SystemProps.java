/*
 * Reads a boolean system property via SystemProperties.getBoolean, giving def when it is unset or
 * not a recognised boolean.
 */
package util;

import android.os.SystemProperties;

/** Reads a boolean system property. */
public class SystemProps {
    private SystemProps() {
    }

    public static boolean getBoolean(String key, boolean def) {
        return SystemProperties.getBoolean(key, def);
    }
}
