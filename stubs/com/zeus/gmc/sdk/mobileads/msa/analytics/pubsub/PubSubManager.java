package com.zeus.gmc.sdk.mobileads.msa.analytics.pubsub;

import android.content.Context;

/** Stand-in for the msa analytics SDK's uploader: keeps the upload interval it is given. */
public class PubSubManager {
    private static volatile int uploadInterval;

    public static void setUploadInterval(Context context, int interval) {
        uploadInterval = interval;
    }

    public static int getUploadInterval() {
        return uploadInterval;
    }
}
