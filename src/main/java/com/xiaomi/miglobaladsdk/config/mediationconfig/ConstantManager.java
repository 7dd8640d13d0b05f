/*
 * A single process-wide instance holds two settings for the config client: the staging switch,
 * which getConfigUrl reads on every request, and a list of retry intervals.
 */
package com.xiaomi.miglobaladsdk.config.mediationconfig;

import java.util.ArrayList;
import java.util.List;

/** The mediation config client's switches: staging host and the retry intervals from ct 5. */
public class ConstantManager {
    private static final ConstantManager INSTANCE = new ConstantManager();

    /**
     * Volatile so that a switch made on one thread is seen by a thread building a request URL.
     */
    private volatile boolean useStaging;
    private volatile List<Integer> retryIntervalTime = new ArrayList<>();

    public static ConstantManager getInstace() {
        return INSTANCE;
    }

    public boolean issUseStaging() {
        return useStaging;
    }

    void setUseStaging(boolean useStaging) {
        this.useStaging = useStaging;
    }

    public void setRetryIntervalTime(List<Integer> intervals) {
        // Stores a copy, so later changes to the caller's list do not reach this one, and null
        // becomes an empty list. The getter hands out the stored list itself.
        retryIntervalTime = intervals == null ? new ArrayList<Integer>() : new ArrayList<>(intervals);
    }

    public List<Integer> getRetryIntervalTime() {
        return retryIntervalTime;
    }
}
