/*
 * Holds copies of the selected log keys and DSP names and answers exact-match membership for each.
 * Null or empty input lists leave the matching list empty, and an empty query always gives false.
 */
package com.xiaomi.miglobaladsdk.config;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

class ReportConfigBean {

    private final List<String> mSelectedLogKey = new ArrayList<>();
    private final List<String> mSelectedLogDSP = new ArrayList<>();

    ReportConfigBean(List<String> logKeys, List<String> logDsps) {
        if (logKeys != null && !logKeys.isEmpty()) {
            this.mSelectedLogKey.addAll(logKeys);
        }
        if (logDsps != null && !logDsps.isEmpty()) {
            this.mSelectedLogDSP.addAll(logDsps);
        }
    }

    boolean containsLogDSP(String dsp) {
        return !TextUtils.isEmpty(dsp) && mSelectedLogDSP.contains(dsp);
    }

    boolean containsLogKey(String logKey) {
        return !TextUtils.isEmpty(logKey) && mSelectedLogKey.contains(logKey);
    }

}
