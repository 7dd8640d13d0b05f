package com.xiaomi.miglobaladsdk.bid;

import android.content.Context;

import java.util.Map;

/** An ad network's side of header bidding: the token its SDK gives for a bid request. */
public abstract class BidAdapter {
    /** The token for the given BidTokenBean, or null/"" when the network has none. */
    public abstract String getBiddingToken(Context context, Object bidTokenBean);

    /** Prepares the network for bidding; nothing to do by default. */
    public void initBid(Context context, Map<String, Object> extraData, BidCallback callback) {
    }
}
