package com.xiaomi.miglobaladsdk.internal.status;

import java.util.HashMap;
import java.util.Map;

/** The load state of each placement: 1 loading, 2 loaded by a preload nobody was told of. */
public class LoadStatusStore {
    private static final LoadStatusStore INSTANCE = new LoadStatusStore();
    private final Map<String, Integer> statuses = new HashMap<>();

    public static LoadStatusStore getInstance() {
        return INSTANCE;
    }

    public synchronized void markLoading(String posId) {
        statuses.put(posId, 1);
    }

    public synchronized void setStatus(String posId, int status) {
        statuses.put(posId, status);
    }

    public synchronized int getStatus(String posId) {
        Integer status = statuses.get(posId);
        return status == null ? 0 : status;
    }
}
