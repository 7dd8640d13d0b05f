/*
 * Maps short network keys to adapter configuration class names, and picks which adapters to
 * initialise from ConfigRequest.containsInitDSP. When the final check on the collected set passes,
 * the "mi", "ab" and "fb" adapters are added as a fallback.
 */
package com.xiaomi.miglobaladsdk.loader;

import com.xiaomi.miglobaladsdk.config.ConfigRequest;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import r2.a_2;

public class DefaultAdapterClasses {
    private static final String TAG = "DefaultAdapterClasses";
    /**
     * Keys "gga" and "gis" share the IMA class, so both resolve to one entry once collected into a
     * set.
     */
    static final HashMap<String, String> defaultAdapterClasses = new HashMap<String, String>() {

        {
            put("mi", "com.xiaomi.mobileads.columbus.ColumbusAdapterConfiguration");

            put("ut", "com.xiaomi.mobileads.unity.UnityAdapterConfiguration");
            put("yd", "com.xiaomi.mobileads.yandex.YandexAdapterConfiguration");
            put("mt", "com.xiaomi.mobileads.mytarget.MyTargetAdapterConfiguration");
            put("al", "com.xiaomi.mobileads.appLovin.AppLovinAdapterConfiguration");
            put("ab", "com.xiaomi.mobileads.admob.AdmobAdapterConfiguration");
            put("fb", "com.xiaomi.mobileads.facebook.FacebookAdapterConfiguration");
            put("gga", "com.xiaomi.mobileads.ima.IMAConfiguration");
            put("gis", "com.xiaomi.mobileads.ima.IMAConfiguration");
            put("tta", "com.xiaomi.mobileads.tritonAudio.TritonAudioAdapterConfiguration");
            put("tj", "com.xiaomi.mobileads.tapjoy.TapJoyAdapterConfiguration");
            put("vg", "com.xiaomi.mobileads.vungle.VungleAdapterConfiguration");
            put("cb", "com.xiaomi.mobileads.chartboost.ChartBoostAdapterConfiguration");
            put("irs", "com.xiaomi.mobileads.ironSource.IronSourceAdapterConfiguration");
            put("mp", "com.xiaomi.mobileads.mopub.MopubAdapterConfiguration");
            put("az", "com.xiaomi.mobileads.amazon.AmazonAdapterConfiguration");
        }
    };
    public static final String COLUMBUS_ADAPTER_CONFIGURATION = "com.xiaomi.mobileads.columbus.ColumbusAdapterConfiguration";

    /**
     * Builds a new set on each call. The HashSet collapses duplicate class names, so enabling both
     * "gga" and "gis" adds IMAConfiguration once.
     */
    public static Set<String> getClassNamesSet() {
        Set<String> classNamesSet = new HashSet<>();
        for (String key : defaultAdapterClasses.keySet()) {
            if (ConfigRequest.containsInitDSP(key)) {
                a_2.c(TAG, "ad sdk init: " + defaultAdapterClasses.get(key));
                classNamesSet.add(defaultAdapterClasses.get(key));
            }
        }
        // The set is passed to t2.a_2.c after all enabled keys are collected; on a true result the
        // three adapters below are added.
        if (t2.a_2.c(classNamesSet)) {
            classNamesSet.add(defaultAdapterClasses.get("mi"));
            classNamesSet.add(defaultAdapterClasses.get("ab"));
            classNamesSet.add(defaultAdapterClasses.get("fb"));
        }
        return classNamesSet;
    }
}
