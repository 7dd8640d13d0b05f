package app.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.miui.global.packageinstaller.ScanApp;
import com.miui.global.packageinstaller.utils.ReflectUtil;

/**
 * Connection state and the network and privacy answers the requests depend on.
 */
public abstract class NetworkUtils {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }

    /** The active network's ConnectivityManager type, or -1 when there is none. */
    public static int getNetworkType() {
        NetworkInfo info = activeNetwork(ScanApp.getAppContext());
        return info == null || !info.isConnected() ? -1 : info.getType();
    }

    /** "WIFI", "2G" to "5G", "MOBILE" for another mobile kind, "NONE" without a connection. */
    public static String getNetworkTypeName() {
        NetworkInfo info = activeNetwork(ScanApp.getAppContext());
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "MOBILE";
        }
    }

    public static String getRequestRegion() {
        return SystemInfo.getRegion();
    }

    /** Context.RECEIVER_EXPORTED exists from Android 13. */
    public static boolean supportsExportedFlag() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    /**
     * The OS privacy answer for pkg. An OS without that privacy setting asks for none, so the
     * answer is yes there.
     */
    public static boolean isPrivacyAgreed(Context context, String pkg) {
        Class<?> privacy;
        try {
            privacy = Class.forName("android.provider.MiuiSettings$Privacy");
        } catch (ClassNotFoundException e) {
            return true;
        }
        try {
            return (Boolean) ReflectUtil.invokeStaticMethodOf(privacy, boolean.class, "isEnabled",
                    new Class[]{Context.class, String.class}, context, pkg);
        } catch (Exception e) {
            return false;
        }
    }

    /** Whether the user lets the device send usage reports (secure setting upload_log_pref). */
    public static boolean isReportAllowed(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), "upload_log_pref", 1) == 1;
    }
}
