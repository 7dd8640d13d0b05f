package network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.xiaomi.utils.Logger;

/** Whether a load should not go to the network: true when the device has no connection. */
public class NetworkPolicy {
    private NetworkPolicy() {
    }

    public static boolean shouldNotConnectNetwork(Context context, String tag) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean offline = info == null || !info.isConnected();
        if (offline) {
            Logger.w(tag, "no network connection");
        }
        return offline;
    }
}
