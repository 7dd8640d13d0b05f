/*
 * Registers a broadcast receiver. It passes Context.RECEIVER_EXPORTED when NetworkUtils reports
 * support for that flag and uses the two-argument call otherwise.
 */
package app.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/**
 * 适配高版本，注册全局广播时要多传一个 RECEIVER_EXPORTED 属性
 */
public abstract class ReceiverCompat {

    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (NetworkUtils.supportsExportedFlag()) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }
}
