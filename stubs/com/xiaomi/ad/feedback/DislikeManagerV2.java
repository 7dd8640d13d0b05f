package com.xiaomi.ad.feedback;

import android.content.Context;

/**
 * Stand-in for the system ad-feedback service's dislike window. There is no such service here:
 * the window is not shown and the listener is not called.
 */
public class DislikeManagerV2 {
    private static final DislikeManagerV2 INSTANCE = new DislikeManagerV2();

    public static DislikeManagerV2 getInstance(Context context) {
        return INSTANCE;
    }

    public void showDislikeWindow(IAdFeedbackListener listener, String packageName, String configKey, String from) {
    }
}
