package com.xiaomi.miglobaladsdk;

/** A SdkInitializationListener that also hears why init failed. */
public interface NewSdkInitializationListener extends SdkInitializationListener {
    void onInitializationFailed(String reason);
}
