package com.xiaomi.miglobaladsdk.internal.manager;

import android.content.Context;

import com.xiaomi.miglobaladsdk.bid.bean.BidDspListBean;
import com.xiaomi.miglobaladsdk.internal.cloudconfig.DspConfigManager;
import com.xiaomi.miglobaladsdk.internal.cloudconfig.StyleItem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The placement's circuit breaker, on when its config has smartDrop: a DSP that failed three
 * loads in a row, or that the last bid request left out, is skipped until it loads again.
 */
public class SmartDropper {
    static final int MAX_FAILURES = 3;

    private final String posId;
    private final Map<String, Integer> failures = new HashMap<>();
    private final Set<String> dropped = new HashSet<>();

    public SmartDropper(Context context, String posId) {
        this.posId = posId;
    }

    public synchronized boolean isDropped(String dsp) {
        return DspConfigManager.getInstance().isSmartDrop(posId) && dropped.contains(dsp);
    }

    public synchronized void setDspLoaded(String dsp, boolean loaded) {
        if (loaded) {
            failures.remove(dsp);
            dropped.remove(dsp);
            return;
        }
        Integer count = failures.get(dsp);
        int now = count == null ? 1 : count + 1;
        failures.put(dsp, now);
        if (now >= MAX_FAILURES) {
            dropped.add(dsp);
        }
    }

    /** Adds the DSPs the bid request dropped; those in the new ranking are kept. */
    public synchronized void updateDropList(List<StyleItem> configs, List<BidDspListBean> dspList, List<String> smartList) {
        if (smartList != null) {
            dropped.addAll(smartList);
        }
        if (dspList != null) {
            for (BidDspListBean bean : dspList) {
                dropped.remove(bean.getDsp());
            }
        }
    }
}
