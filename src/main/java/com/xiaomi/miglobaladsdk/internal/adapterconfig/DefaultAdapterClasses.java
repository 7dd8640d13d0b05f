/*
 * Maps short network keys to adapter configuration class names and picks which ones to initialize
 * by default. A static table is filled once at class load. getDefaultAdapterClasses asks the init
 * config filter about each key and collects the matching class names. When nothing matches, it
 * falls back to a fixed set of three.
 */
package com.xiaomi.miglobaladsdk.internal.adapterconfig;

import com.xiaomi.miglobaladsdk.internal.cloudconfig.DspConfigManager;
import com.xiaomi.miglobaladsdk.internal.util.CollectionUtil;

import com.xiaomi.utils.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Default adapter configuration classes, keyed by network.
 */
public class DefaultAdapterClasses {
    /**
     * Network key to fully qualified adapter configuration class name; written only in the static
     * block and read afterwards.
     */
    private static final HashMap<String, String> adapterClassNames;

    static {
        adapterClassNames = new HashMap<>(9);
        adapterClassNames.put("mi", "com.xiaomi.mobileads.columbus.ColumbusAdapterConfiguration");
        adapterClassNames.put("ab", "com.xiaomi.mobileads.admob.AdmobAdapterConfiguration");
        adapterClassNames.put("fb", "com.xiaomi.mobileads.facebook.FacebookAdapterConfiguration");
        adapterClassNames.put("mt", "com.xiaomi.mobileads.mytarget.MyTargetAdapterConfiguration");
        adapterClassNames.put("yd", "com.xiaomi.mobileads.yandex.YandexAdapterConfiguration");
        adapterClassNames.put("pg", "com.xiaomi.mobileads.pangle.PangleAdapterConfiguration");
        adapterClassNames.put("as", "com.xiaomi.mobileads.adsense.AdsenseAdapterConfiguration");
        adapterClassNames.put("ut", "com.xiaomi.mobileads.unity.UnityAdapterConfiguration");
        adapterClassNames.put("irs", "com.xiaomi.mobileads.ironsource.IronSourceAdapterConfiguration");
    }

    /**
     * Returns the adapter configuration classes accepted by the init config filter,
     * falling back to the mi, ab and fb adapters when none are accepted.
     */
    public static Set<String> getDefaultAdapterClasses() {
        // A fresh set on each call, so callers may modify the result without touching the static
        // table.
        Set<String> defaultAdapterClasses = new HashSet<>(9);
        for (Map.Entry<String, String> entry : adapterClassNames.entrySet()) {
            if (DspConfigManager.isInitConfigFiltered(entry.getKey())) {
                String adapterClass = entry.getValue();
                Logger.d("DefaultAdapterClasses", adapterClass);
                defaultAdapterClasses.add(adapterClass);
            }
        }
        // Example: if the filter accepts only "yd" and "pg", those two class names are returned;
        // if it accepts none, the "mi", "ab" and "fb" class names are returned instead.
        if (CollectionUtil.isEmpty(defaultAdapterClasses)) {
            defaultAdapterClasses.add(adapterClassNames.get("mi"));
            defaultAdapterClasses.add(adapterClassNames.get("ab"));
            defaultAdapterClasses.add(adapterClassNames.get("fb"));
        }
        return defaultAdapterClasses;
    }
}
