/*
 * Runs a callback once after a delay on its own Timer and records that the deadline passed. Call
 * start once, then optionally stop to cancel. Both paths set the timedOut flag that isTimedOut
 * reports.
 */
package com.xiaomi.miglobaladsdk.internal.util;

import com.xiaomi.utils.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class TimeoutTask extends TimerTask {
    private static final String TAG = "TimeoutTask";

    private Timer timer;
    private Runnable callback;
    /**
     * Volatile because the timer thread writes it and other threads read it.
     */
    private volatile boolean timedOut;
    private String tag;

    public TimeoutTask(Runnable callback, String tag) {
        this.callback = callback;
        this.tag = tag;
    }

    @Override
    public void run() {
        Logger.i(TAG, this.tag + " timeout, to check this load finish");
        // Set before the callback, so the callback already sees isTimedOut as true.
        this.timedOut = true;
        // Cancelling the one-shot timer ends its background thread.
        Timer t = this.timer;
        if (t != null)
            t.cancel();
        if (this.callback != null)
            this.callback.run();
    }

    public void start(int timeout) {
        Timer previous = this.timer;
        Timer t = null;
        try {
            t = new Timer();
            this.timer = t;
            // A TimerTask can be scheduled only once, so a second start on the same instance
            // throws and lands in the catch block.
            t.schedule(this, (long) timeout);
        } catch (Exception e) {
            if (t != null)
                t.cancel();
            // Restores the earlier timer so that stop still cancels the one that is running.
            this.timer = previous;
            Logger.e(TAG, "start error:", e);
        }
    }

    public void stop() {
        try {
            if (this.timer != null) {
                // After stop, isTimedOut also returns true.
                this.timedOut = true;
                this.timer.cancel();
                // Nulling the timer makes a second stop do nothing.
                this.timer = null;

                cancel();
            }
        } catch (Exception e) {
            Logger.e(TAG, "stop error:", e);
        }

    }

    public boolean isTimedOut() {
        return this.timedOut;
    }
}
