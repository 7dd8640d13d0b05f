/*
 * Gets a bidder token from the Yandex ads SDK for a bid request bean. getBiddingToken takes the ad
 * type from the key prefix of the bean's DSP name and asks BidderTokenLoader for a token, passing
 * the adapter parameters. It then blocks on a latch for at most LOAD_TOKEN_TIME_OUT ms while the
 * asynchronous listener fills a shared one-slot array. Cases that yield no token return an empty
 * string.
 */
package com.xiaomi.mobileads.yandex;

import com.xiaomi.utils.Logger;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.miglobaladsdk.bid.BidAdapter;
import com.xiaomi.miglobaladsdk.bid.BidCallback;
import com.xiaomi.miglobaladsdk.bid.bean.BidTokenBean;
import com.yandex.mobile.ads.common.AdType;
import com.yandex.mobile.ads.common.BidderTokenLoadListener;
import com.yandex.mobile.ads.common.BidderTokenLoader;
import com.yandex.mobile.ads.common.BidderTokenRequestConfiguration;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class YandexBidAdapter extends BidAdapter {
    private final String TAG = "YandexBidAdapter";
    /**
     * Milliseconds, as passed with TimeUnit.MILLISECONDS to latch.await; this is the longest
     * getBiddingToken blocks its caller.
     */
    private final int LOAD_TOKEN_TIME_OUT = 500;

    /**
     * Maps an adapter key type to the SDK AdType. These are the same keys the native ("yd") and
     * interstitial ("ydi") adapters return from getAdKeyType. An empty, null or unknown key gives
     * null, and getBiddingToken then makes no token request.
     */
    private AdType getAdType(String placeAdKeyType) {
        if (TextUtils.isEmpty(placeAdKeyType)) {
            return null;
        }

        switch (placeAdKeyType) {
            case "yd":
            case "ydnb":
                return AdType.NATIVE;
            case "ydi":
                return AdType.INTERSTITIAL;
            case "ydo":
                return AdType.APP_OPEN_AD;
            case "ydr":
                return AdType.REWARDED;
            default:
                Logger.w(TAG, placeAdKeyType + " getAdType error");
        }
        return null;
    }

    /**
     * Returns the text before the first underscore, so "ydi_123" gives "ydi" and "ydr" gives
     * "ydr". Empty or null input gives null.
     */
    private String getRealName(String dspName) {
        String realName = null;
        try {
            if (!TextUtils.isEmpty(dspName)) {
                String[] nameArray = dspName.split("_");
                // A name made only of underscores, such as "__", splits to an empty array, so null
                // is returned instead of reading index 0.
                if (nameArray.length == 0) {
                    return null;
                }
                realName = nameArray[0];
            }
        } catch (Exception e) {
            Logger.d(TAG, "getRealName exception " + e.getMessage());
        }
        return realName;

    }

    @Override
    public String getBiddingToken(Context c, Object bidTokenBean) {
        // A one-element array lets the anonymous listener store the token while the variable stays
        // effectively final.
        String[] biddingToken = new String[1];
        if (bidTokenBean instanceof BidTokenBean) {
            BidTokenBean bean = (BidTokenBean) bidTokenBean;
            Map<String, String> parameters = new HashMap<>();

            parameters.put("adapter_version", "7.17.0.3");
            parameters.put("adapter_network_name", "xiaomi");
            parameters.put("adapter_network_sdk_version", bean.mediationVersion);
            Logger.d(TAG, "mediationVersion : " + bean.mediationVersion);

            // For example, dspName "ydr_x" resolves to AdType.REWARDED.
            AdType adType = getAdType(getRealName(bean.dspName));
            if (adType != null) {
                final BidderTokenRequestConfiguration configuration = new BidderTokenRequestConfiguration.Builder(adType)
                        .setParameters(parameters)
                        .build();
                final CountDownLatch latch = new CountDownLatch(1);
                // Both callbacks count the latch down, so the wait below ends as soon as a token
                // or a failure arrives. A failure stores an empty token.
                BidderTokenLoader.loadBidderToken(c, configuration, new BidderTokenLoadListener() {
                    @Override
                    public void onBidderTokenLoaded(String bidderToken) {
                        biddingToken[0] = bidderToken;
                        latch.countDown();
                    }

                    @Override
                    public void onBidderTokenFailedToLoad(String error) {
                        biddingToken[0] = "";
                        latch.countDown();
                    }
                });
                try {
                    // Block for a short time so the token can be returned synchronously
                    boolean result = latch.await(LOAD_TOKEN_TIME_OUT, TimeUnit.MILLISECONDS);
                    // false means the 500 ms wait ran out, and a token that arrives after that is
                    // not returned by this call.
                    Logger.d(TAG, "latch.await result : " + result);
                } catch (Exception ee) {
                    Logger.e(TAG, "latch.await error : " + ee.getMessage());
                }
            }
        }
        // Turns the no-token cases (an argument that is not a BidTokenBean, an unknown type, a
        // timeout) into "" rather than null.
        if (biddingToken[0] == null) {
            biddingToken[0] = "";
        }
        return biddingToken[0];
    }

    @Override
    public void initBid(Context context, Map<String, Object> extraData, BidCallback callback) {
        super.initBid(context, extraData, callback);
    }
}
