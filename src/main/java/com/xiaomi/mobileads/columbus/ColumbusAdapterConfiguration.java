package com.xiaomi.mobileads.columbus;

import com.xiaomi.utils.Logger;

import android.content.Context;

import com.xiaomi.miglobaladsdk.loader.BaseAdapterConfiguration;

import java.util.HashMap;
import java.util.Map;

/**
 * Declares the Columbus adapters ("mir"). The Columbus ad SDK needs no start of its own; the
 * config map (isLite, mediationVersion) is only logged.
 */
public class ColumbusAdapterConfiguration extends BaseAdapterConfiguration {
    private static final String TAG = "ColumbusAdapterConfiguration";

    private static final HashMap<String, String> adapterMap = new HashMap<>();

    static {
        adapterMap.put("mir", ColumbusRewardedVideoAdapter.class.getName());
    }

    @Override
    public Map<String, String> getAdapterMap() {
        Logger.i(TAG, "AdAdapter: " + adapterMap);
        return adapterMap;
    }

    @Override
    public void initializeNetwork(Context context, Map<String, Object> configuration) {
        Logger.i(TAG, "init Columbus, config: " + configuration);
    }
}
