// Stand-in for the Pangle SDK (not served): called members only; no network (see adstubs.AdStubs).
package com.bytedance.sdk.openadsdk.api.init;

import android.content.Context;

import adstubs.AdStubs;

public class PAGSdk {
    public static String getSDKVersion() {
        return "0.0.0";
    }

    public static void init(Context context, PAGConfig config, PAGInitCallback callback) {
        AdStubs.initialized.add("pangle");
        AdStubs.post(callback::success);
    }

    public interface PAGInitCallback {
        void success();

        void fail(int code, String message);
    }
}
