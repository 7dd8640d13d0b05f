package com.xiaomi.miglobaladsdk.loader;

import android.content.Context;

import java.util.Map;

/** One ad network's set-up: its adapters by key, and the call that starts its SDK. */
public interface AdapterConfiguration {
    Map<String, String> getAdapterMap();

    void initializeNetwork(Context context, Map<String, Object> extras);
}
