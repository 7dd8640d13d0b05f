package com.xiaomi.miglobaladsdk.bid;

import android.content.Context;

/** An ad network's side of header bidding: the token its SDK gives for a bid request. */
public abstract class BidAdapter {
    /** The token for the given BidTokenBean, or null/"" when the network has none. */
    public abstract String getBiddingToken(Context context, Object bidTokenBean);
}
