/*
 * Wraps the Android Settings.Secure integer calls and stores booleans as 1 or 0. Boolean reads go
 * through getIntOrDefault and boolean writes go through putInt.
 */
package settings;

import android.content.ContentResolver;
import android.provider.Settings;

public abstract class SecureSettings {
    public static boolean getBoolean(final ContentResolver resolver, final String key, final boolean defaultValue)
    {
        // Any nonzero stored value reads as true, so a stored 5 returns true; an absent key
        // returns the default.
        return getIntOrDefault(resolver, key, defaultValue ? 1 : 0) != 0;
    }

    /**
     * Unlike getIntOrDefault, a missing key throws here instead of falling back to a default.
     */
    public static int getInt(final ContentResolver resolver, final String key) throws Settings.SettingNotFoundException
    {
        return Settings.Secure.getInt(resolver, key);
    }

    public static int getIntOrDefault(final ContentResolver resolver, final String key, final int defaultValue)
    {
        return Settings.Secure.getInt(resolver, key, defaultValue);
    }

    public static boolean putBoolean(final ContentResolver resolver, final String key, final boolean value)
    {
        return putInt(resolver, key, value ? 1 : 0);
    }

    public static boolean putInt(final ContentResolver resolver, final String key, final int value)
    {
        return Settings.Secure.putInt(resolver, key, value);
    }
}
