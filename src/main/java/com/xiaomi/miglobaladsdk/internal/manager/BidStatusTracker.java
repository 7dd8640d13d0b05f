package com.xiaomi.miglobaladsdk.internal.manager;

import java.util.HashMap;
import java.util.Map;

/** Each DSP's load result in the current round; no status while it is still loading. */
class BidStatusTracker {
    private final Map<String, BidStatus> statuses = new HashMap<>();

    static class BidStatus {
        final boolean success;
        final String error;

        BidStatus(boolean success, String error) {
            this.success = success;
            this.error = error;
        }

        boolean isFinished() {
            return true;
        }
    }

    synchronized void reset() {
        statuses.clear();
    }

    /** The DSP is (again) loading. */
    synchronized void markBid(String dsp) {
        statuses.remove(dsp);
    }

    synchronized void setResult(String dsp, boolean success, String error) {
        statuses.put(dsp, new BidStatus(success, error));
    }

    synchronized BidStatus getStatus(String dsp) {
        return statuses.get(dsp);
    }
}
