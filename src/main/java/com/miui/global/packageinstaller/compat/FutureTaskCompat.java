package com.miui.global.packageinstaller.compat;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** A value handed from one thread to another that waits for it a limited time. */
public class FutureTaskCompat<T> {
    private final CountDownLatch latch = new CountDownLatch(1);
    private volatile T value;

    public void set(T value) {
        this.value = value;
        latch.countDown();
    }

    /** The value, or def when it is not set within timeoutMs. */
    public T get(long timeoutMs, T def) throws InterruptedException {
        return latch.await(timeoutMs, TimeUnit.MILLISECONDS) ? value : def;
    }
}
