package app.api;

import android.text.TextUtils;

import com.miui.global.packageinstaller.compat.SystemPropertiesCompat;

/**
 * Server addresses. The system property debug.packageinstaller.api_base (scheme, host and port)
 * replaces the host of each address, so the calls can go to a server on this machine.
 */
public abstract class ApiEndpoints {
    public static final String BASE_PROPERTY = "debug.packageinstaller.api_base";
    private static final String DEFAULT_BASE = "https://api.security.vendor.example";

    public static String getBlackListUrl() {
        return resolve(DEFAULT_BASE + "/pi/blacklist/query");
    }

    public static String getServerTimeUrl() {
        return resolve(DEFAULT_BASE + "/pi/server/time");
    }

    /** The url with its scheme and host replaced by the configured base, if one is set. */
    public static String resolve(String url) {
        String base = SystemPropertiesCompat.getString(BASE_PROPERTY, "");
        if (TextUtils.isEmpty(base)) {
            return url;
        }
        int pathStart = url.indexOf('/', url.indexOf("://") + 3);
        String path = pathStart < 0 ? "" : url.substring(pathStart);
        return (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + path;
    }
}
