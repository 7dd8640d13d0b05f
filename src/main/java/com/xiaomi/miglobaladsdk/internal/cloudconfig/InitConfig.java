package com.xiaomi.miglobaladsdk.internal.cloudconfig;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/** The DSPs the init (ct 7) config lets the SDK initialise, and its init type. */
public class InitConfig {
    private final List<String> dspInitList = new ArrayList<>();
    private final String miInitType;

    public InitConfig(List<String> dspInitList, String miInitType) {
        if (dspInitList != null) {
            this.dspInitList.addAll(dspInitList);
        }
        this.miInitType = miInitType;
    }

    boolean isEnabled() {
        return !dspInitList.isEmpty();
    }

    /** Prefix match, as the init list names adapters by their key's start. */
    boolean isFiltered(String dsp) {
        if (TextUtils.isEmpty(dsp)) {
            return false;
        }
        for (String item : dspInitList) {
            if (item.startsWith(dsp)) {
                return true;
            }
        }
        return false;
    }

    boolean isLite() {
        return "lite".equals(miInitType);
    }
}
