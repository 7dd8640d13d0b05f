/*
 * A single process-wide instance keeps per-placement running totals in memory only. Both methods
 * are synchronized, so concurrent calls do not lose counts, and an unknown placement reads as 0.
 */
package com.xiaomi.miglobaladsdk.internal.impression;

import java.util.HashMap;
import java.util.Map;

/** Counts the impressions of each placement in this process. */
public class ImpressionRecorder {
    private static final ImpressionRecorder INSTANCE = new ImpressionRecorder();
    private final Map<String, Integer> counts = new HashMap<>();

    public static ImpressionRecorder getInstance() {
        return INSTANCE;
    }

    public synchronized void record(String positionId, int count) {
        Integer old = counts.get(positionId);
        // Adds to the total rather than replacing it: record(p, 2) followed by record(p, 3) gives
        // 5. A negative count lowers the total.
        counts.put(positionId, (old == null ? 0 : old) + count);
    }

    public synchronized int getCount(String positionId) {
        Integer count = counts.get(positionId);
        return count == null ? 0 : count;
    }
}
