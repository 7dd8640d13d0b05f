package com.xiaomi.miglobaladsdk.appopenad;

/** What an app-open ad tells the app when it could not be shown. */
public interface AppOpenAdCallback {
    void onAdShowError(String error);
}
