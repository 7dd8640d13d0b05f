package com.xiaomi.miglobaladsdk;

/** Hears that MiAdManager.applicationInit finished; called on the UI thread. */
public interface SdkInitializationListener {
    void onInitializationFinished();
}
