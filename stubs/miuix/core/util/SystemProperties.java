package miuix.core.util;

/**
 * Stand-in for the vendor UI library's system property reader, on android.os.SystemProperties;
 * an absent property reads as "".
 */
public class SystemProperties {
    public static String get(String key) {
        return android.os.SystemProperties.get(key, "");
    }

    public static String get(String key, String def) {
        return android.os.SystemProperties.get(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        return android.os.SystemProperties.getBoolean(key, def);
    }
}
