/*
 * Hands a bound service's binder from the Android connection callback to a waiting caller:
 * onServiceConnected puts the binder on a queue and takeBinder blocks on that queue until it
 * arrives.
 */
package com.xiaomi.utils.internal.gaid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class GaidBinderConnection implements ServiceConnection {
    private final BlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>();
    private boolean bound;

    // Blocks until the service delivers its binder; may only be called once.
    IBinder takeBinder() throws InterruptedException {
        if (this.bound) {
            throw new IllegalStateException();
        }
        this.bound = true;
        return this.binderQueue.take();
    }

    @Override public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        try {
            // The queue is unbounded, so put does not wait for space.
            this.binderQueue.put(iBinder);
        } catch (InterruptedException unused) {
        }
    }

    @Override public void onServiceDisconnected(ComponentName componentName) {
    }
}
