package com.xiaomi.miglobaladsdk.bid;

import com.xiaomi.miglobaladsdk.bid.bean.BidResponse;

/** The outcome of one request to the bid server. */
public interface BidCallback {
    /** 1 (BidRequest.BID_REQUEST_CODE_NO_FILL) when the server answered without bids. */
    void bidFailed(int failedCode);

    void bidSuccess(BidResponse response);
}
