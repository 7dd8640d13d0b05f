package com.xiaomi.miglobaladsdk.internal.manager;

/** Which places of the waterfall have been issued in the current round. */
class IndexTracker {
    private boolean[] done = new boolean[0];

    synchronized void init(int size) {
        done = new boolean[size];
    }

    synchronized boolean isDone(int i) {
        return i < 0 || i >= done.length || done[i];
    }

    /** Returns whether the flag changed. */
    synchronized boolean setDone(int i, boolean value) {
        if (i < 0 || i >= done.length || done[i] == value) {
            return false;
        }
        done[i] = value;
        return true;
    }

    /** The first place not issued yet, or the size when all are. */
    synchronized int getIndex() {
        for (int i = 0; i < done.length; i++) {
            if (!done[i]) {
                return i;
            }
        }
        return done.length;
    }
}
