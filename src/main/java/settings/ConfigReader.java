/*
 * Looks up a system property through SystemProperties, giving def when it is unset.
 */
package settings;

import android.os.SystemProperties;

/** Reads a system property. */
public class ConfigReader {
    private ConfigReader() {
    }

    public static String getString(String key, String def) {
        return SystemProperties.get(key, def);
    }
}
