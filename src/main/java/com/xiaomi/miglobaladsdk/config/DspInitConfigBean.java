/*
 * Holds a copy of a DSP init list and an init type, and answers two questions: whether a DSP name
 * is a prefix of any listed entry, and whether the type equals "lite".
 */
package com.xiaomi.miglobaladsdk.config;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

class DspInitConfigBean {

    private final List<String> mDspInitList = new ArrayList<>();
    private String mMiInitType;

    private static final String LITE = "lite";

    DspInitConfigBean(List<String> dspInitList, String miInitType) {
        if (dspInitList != null && !dspInitList.isEmpty()) {
            this.mDspInitList.addAll(dspInitList);
        }
        mMiInitType = miInitType;
    }

    /**
     * This is a prefix match: with entries ["abc_v2"], "abc" gives true but "abc_v2x" gives false.
     * An empty name or an empty list gives false.
     */
    boolean containsInitDsp(String dsp) {
        if (TextUtils.isEmpty(dsp) || mDspInitList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < mDspInitList.size(); i++) {
            if (mDspInitList.get(i).startsWith(dsp)) {
                return true;
            }
        }
        return false;
    }

    boolean isLite() {
        return LITE.equals(mMiInitType);
    }
}
