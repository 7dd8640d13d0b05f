/*
 * Passes the binder delivered to onServiceConnected to a single waiting caller through a blocking
 * queue. getConnectedBinder blocks until the service has bound.
 */
package com.xiaomi.utils.internal.gaid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class GooglePlayServiceConnection implements ServiceConnection {
    private final BlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>();
    private boolean binderTaken;

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        try {
            this.binderQueue.put(service);
        } catch (InterruptedException ex) {
            // Ignore
        }
    }

    /**
     * Call only once.
     */
    IBinder getConnectedBinder() throws InterruptedException {
        // A second call fails, even while the first call is still waiting.
        if (binderTaken) throw new IllegalStateException();
        binderTaken=true;
        // Blocks until a binder arrives. An interrupt propagates to the caller.
        return binderQueue.take();
    }
}
