package com.zeus.gmc.sdk.mobileads.columbus.internal.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPools {
    /**
     * Runs the OkHttp client's calls: threads are made as needed and end after a minute idle.
     */
    public static final ExecutorService NETWORK_EXECUTOR = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
            60, TimeUnit.SECONDS, new SynchronousQueue<>(), r -> {
                Thread thread = new Thread(r, "columbus-network");
                thread.setDaemon(true);
                return thread;
            });
}
