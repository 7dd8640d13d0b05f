package com.xiaomi.utils;

/** A task whose failure is logged under its tag and message instead of ending the thread. */
public abstract class ThrowableCaughtRunnable implements Runnable {
    private final String tag;
    private final String message;

    public ThrowableCaughtRunnable(String tag, String message) {
        this.tag = tag;
        this.message = message;
    }

    @Override
    public final void run() {
        try {
            execute();
        } catch (Throwable t) {
            Logger.e(tag, message, t);
        }
    }

    protected abstract void execute();
}
