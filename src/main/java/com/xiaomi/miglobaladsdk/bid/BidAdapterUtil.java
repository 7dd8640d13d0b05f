package com.xiaomi.miglobaladsdk.bid;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/** The bid adapter class of a DSP, by the network prefix of its name ("ydnb" -> yd). */
public class BidAdapterUtil {
    private static final Map<String, String> BID_ADAPTERS = new HashMap<>();

    static {
        BID_ADAPTERS.put("yd", "com.xiaomi.mobileads.yandex.YandexBidAdapter");
    }

    private BidAdapterUtil() {
    }

    public static String getAdapterName(String dsp) {
        if (TextUtils.isEmpty(dsp) || dsp.length() < 2) {
            return null;
        }
        return BID_ADAPTERS.get(dsp.substring(0, 2));
    }
}
