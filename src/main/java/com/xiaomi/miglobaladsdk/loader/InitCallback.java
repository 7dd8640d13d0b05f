package com.xiaomi.miglobaladsdk.loader;

/** Hears that the init (ct 7) config was fetched. */
public interface InitCallback {
    void onInitConfigLoaded();
}
