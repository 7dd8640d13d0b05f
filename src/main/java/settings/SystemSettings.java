/*
 * Reads Settings.System integers; the boolean form passes its default as 1 or 0 and treats any
 * nonzero result as true.
 */
package settings;

import android.content.ContentResolver;
import android.provider.Settings;

public abstract class SystemSettings {
    public static boolean getBoolean(final ContentResolver resolver, final String key, final boolean defaultValue)
    {
        return getIntOrDefault(resolver, key, defaultValue ? 1 : 0) != 0;
    }

    public static int getIntOrDefault(final ContentResolver resolver, final String key, final int defaultValue)
    {
        return Settings.System.getInt(resolver, key, defaultValue);
    }
}
