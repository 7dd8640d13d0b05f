package com.xiaomi.miglobaladsdk.bid.bean;

import java.util.Map;

/** What a bid adapter needs to make its token: the placement, the DSP and the request body. */
public class BidTokenBean {
    public String tagId;
    public String dspName;
    public String mediationVersion;
    public Map<String, Object> map;
}
