package com.xiaomi.miglobaladsdk.internal.manager;

import com.xiaomi.miglobaladsdk.bid.bean.BidDspListBean;
import com.xiaomi.miglobaladsdk.bid.bean.BidResponse;
import com.xiaomi.miglobaladsdk.internal.cloudconfig.StyleItem;

import java.util.List;

/**
 * Applies an auction's outcome to the bidding DSPs (bidType 1, not in the waterfall): those
 * missing from the ranking, or all of them when the bid failed, end the round as failed. Keeps
 * the auction's dynamic floor price for the loaders.
 */
class BidResultHandler {
    /** loadType 1: the DSP only bids and is never loaded in the waterfall. */
    static final int LOAD_TYPE_SKIP = 1;

    private double floorPrice = Double.NaN;

    static boolean isSkipped(int loadType) {
        return loadType == LOAD_TYPE_SKIP;
    }

    void prepareBid(List<StyleItem> configs, BidStatusTracker tracker) {
        floorPrice = Double.NaN;
    }

    /** The auction's floor price, else the DSP's configured price; null when neither is set. */
    String getFloorPrice(StyleItem item) {
        if (!Double.isNaN(floorPrice) && floorPrice > 0) {
            return String.valueOf(floorPrice);
        }
        return item.price > 0 ? String.valueOf(item.price) : null;
    }

    void onBidSuccess(BidResponse response, BidStatusTracker tracker, List<StyleItem> configs) {
        floorPrice = response.getDynamicFloorPrice();
        if (configs == null) {
            return;
        }
        for (StyleItem item : configs) {
            if (isBidder(item) && !ranked(response.getDspList(), item.dspName)) {
                tracker.setResult(item.dspName, false, "no bid");
            }
        }
    }

    void onBidFailed(BidStatusTracker tracker, List<StyleItem> configs) {
        if (configs == null) {
            return;
        }
        for (StyleItem item : configs) {
            if (isBidder(item)) {
                tracker.setResult(item.dspName, false, "bid failed");
            }
        }
    }

    private static boolean isBidder(StyleItem item) {
        return !item.waterfall && item.bidType == 1;
    }

    private static boolean ranked(List<BidDspListBean> dspList, String dsp) {
        if (dspList != null) {
            for (BidDspListBean bean : dspList) {
                if (bean.getDsp() != null && bean.getDsp().equalsIgnoreCase(dsp)) {
                    return true;
                }
            }
        }
        return false;
    }
}
