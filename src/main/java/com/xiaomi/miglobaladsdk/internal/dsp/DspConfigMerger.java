/*
 * Walks the ranking and gives each entry without a placement id the id of the first config whose
 * DSP name matches, ignoring case. Entries that already have an id are left unchanged.
 */
package com.xiaomi.miglobaladsdk.internal.dsp;

import android.text.TextUtils;

import com.xiaomi.miglobaladsdk.bid.bean.BidDspListBean;
import com.xiaomi.miglobaladsdk.internal.cloudconfig.StyleItem;

import java.util.List;

/** Fills the bid ranking's missing placement ids from the placement's config, by DSP name. */
public class DspConfigMerger {
    private DspConfigMerger() {
    }

    public static void merge(List<StyleItem> configs, List<BidDspListBean> dspList) {
        if (configs == null || dspList == null) {
            return;
        }
        for (BidDspListBean bean : dspList) {
            if (!TextUtils.isEmpty(bean.getDspPlacementId())) {
                continue;
            }
            for (StyleItem item : configs) {
                if (item.dspName != null && item.dspName.equalsIgnoreCase(bean.getDsp())) {
                    // Copies the item's id even when that id is itself null or empty, so the entry
                    // can still end up without one.
                    bean.setDspPlacementId(item.placementId);
                    break;
                }
            }
        }
    }
}
