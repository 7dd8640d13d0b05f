/*
 * Posts a delayed close-and-scan request on the main thread. Calls to requestClose within 200 ms
 * collapse into one, so only the newest request runs. When it runs, handleMessage replies to the
 * caller's Messenger and then opens the scan screen for the package.
 */
package app.scan.interrupt;

import app.helper.MarketIntents;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public class CloseInstallerHandler extends Handler {
    /**
     * Tags the single message type this handler posts, so handleMessage can ignore any other
     * message.
     */
    private static final int MSG_ID = 0x1001;

    /**
     * Holds everything handleMessage needs, carried in the message's obj field.
     */
    private static final class CloseRequest {
        final Context context;
        final Messenger messenger;
        final String packageName;
        final String callerName;

        CloseRequest(Context context, Messenger messenger, String packageName, String callerName) {
            this.context = context;
            this.messenger = messenger;
            this.packageName = packageName;
            this.callerName = callerName;
        }
    }

    public CloseInstallerHandler() {
        super(Looper.getMainLooper());
    }

    /**
     * Stores the application context rather than the caller's context, so the 200 ms delay does
     * not keep the caller's context alive.
     */
    public void requestClose(Context context, Messenger messenger, String packageName, String callerName) {
        // Drops any request still pending. Two calls 100 ms apart send one reply, for the second
        // package only.
        removeCallbacksAndMessages(null);
        Message message = obtainMessage(MSG_ID, new CloseRequest(context.getApplicationContext(), messenger, packageName, callerName));
        sendMessageDelayed(message, 200L);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != MSG_ID) {
            return;
        }
        CloseRequest request = (CloseRequest) msg.obj;
        if (request == null) {
            return;
        }
        // Builds the what = 1 reply that is sent back to the caller.
        Message reply = new Message();
        reply.what = 1;
        try {
            if (request.messenger != null) {
                request.messenger.send(reply);
                Log.i("CloseInstallerDialogTask4Go", "messenger sent");
            }
        } catch (RemoteException e) {
            // A failed send is only logged. The scan screen below still opens.
            Log.e("CloseInstallerDialogTask4Go", "messenger send error:", e);
        }
        MarketIntents.startScanActivitySimple(request.context, request.packageName, request.callerName, true, "android_go");
    }
}
