/*
 * Runs one bid request per auction and routes the parsed answer or the failure code to the
 * caller's BidCallback. Answers are stored by key under this object's lock, while a separate map,
 * locked on itself, records which DSPs were notified. bid starts each auction by resetting that
 * record; the notify methods then find the DSP's bid in a response and fire a GET to its URL, at
 * most once per key.
 */
package com.xiaomi.miglobaladsdk.bid;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.miglobaladsdk.bid.bean.BidDataBean;
import com.xiaomi.miglobaladsdk.bid.bean.BidResponse;
import com.xiaomi.miglobaladsdk.config.mediationconfig.OkHttpClientHolder;
import com.xiaomi.miglobaladsdk.internal.cloudconfig.StyleItem;
import com.xiaomi.miglobaladsdk.internal.manager.SmartDropper;
import com.xiaomi.utils.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One manager's header bidding: runs a BidRequest, keeps each auction's answer under its key, and
 * tells the bid server's URLs which DSP won (nurl), lost (lurl, with the reason code) or was shown
 * (burl), each DSP at most once per auction.
 */
public class AuctionManager {
    private static final String TAG = "AuctionManager";

    private final BidRequest bidRequest = new BidRequest();
    private final Map<String, BidResponse> responses = new HashMap<>();
    /**
     * Keys are DSP names for win and loss notices, and "display:" plus the DSP for display
     * notices.
     */
    private final Map<String, Boolean> notified = new HashMap<>();

    /** Hands the parsed answer (or the failure code) of one BidRequest to the manager's callback. */
    public interface BidRequestCallback {
        void requestFinished(BidResponse response, BidCallback callback, int code);
    }

    public void bid(Context context, StyleItem item, BidCallback callback) {
        // Clearing here lets every DSP be notified again in the new auction.
        synchronized (notified) {
            notified.clear();
        }
        bidRequest.requestBidServer(context, item, callback, (response, cb, code) -> {
            // With no callback the result is dropped.
            if (cb == null) {
                return;
            }
            // A null response means failure, and the code says why.
            if (response != null) {
                cb.bidSuccess(response);
            } else {
                cb.bidFailed(code);
            }
        });
    }

    public synchronized BidResponse getBidResponse(String key) {
        return key == null ? null : responses.get(key);
    }

    public synchronized void setBidResponse(String key, BidResponse response) {
        // A null key is ignored rather than stored as HashMap's null key.
        if (key != null) {
            responses.put(key, response);
        }
    }

    public synchronized void removeBidResponse(String key) {
        if (key != null) {
            responses.remove(key);
        }
    }

    /** The DSPs the last request left out because they were dropped. */
    public List<String> getSmartList() {
        List<String> list = new ArrayList<>();
        for (Object o : bidRequest.getSmartDropList()) {
            list.add(String.valueOf(o));
        }
        return list;
    }

    public void setConfigBeans(List<StyleItem> configs) {
        bidRequest.setConfigBeans(configs);
    }

    public void setSmartDrop(SmartDropper smartDropper) {
        bidRequest.setSmartDrop(smartDropper);
    }

    public void setMediaExplds(String mediaExplds) {
        bidRequest.setMediaExplds(mediaExplds);
    }

    /** Marks a DSP as (not yet) notified for the current auction. */
    public void updateNotifyState(String dsp, boolean done) {
        // Passing false lets markNotified send that DSP's notice again.
        synchronized (notified) {
            notified.put(dsp, done);
        }
    }

    public void notifyWin(BidResponse response, String dsp) {
        BidDataBean bid = findBid(response, dsp);
        // Win and loss share the DSP's key, so whichever of the two comes first is the only one
        // sent.
        if (bid != null && markNotified(dsp)) {
            get(bid.getNurl());
        }
    }

    public void notifyLose(BidResponse response, String dsp, int reason) {
        BidDataBean bid = findBid(response, dsp);
        // The DSP is marked before the lurl check, so one with no lurl still counts as notified;
        // with reason 3, each ${AUCTION_LOSS} in the lurl becomes 3.
        if (bid != null && markNotified(dsp) && !TextUtils.isEmpty(bid.getLurl())) {
            get(bid.getLurl().replace("${AUCTION_LOSS}", String.valueOf(reason)));
        }
    }

    public void notifyDisplay(BidResponse response, String shownDsp, String winnerDsp) {
        BidDataBean bid = findBid(response, winnerDsp);
        // The winner's bid supplies the burl, and the "display:" prefix lets this fire even after
        // that DSP's win notice.
        if (bid != null && markNotified("display:" + winnerDsp)) {
            get(bid.getBurl());
        }
    }

    private boolean markNotified(String dsp) {
        synchronized (notified) {
            // The check and the set happen under one lock, so two threads racing on the same DSP
            // send a single notice.
            if (Boolean.TRUE.equals(notified.get(dsp))) {
                return false;
            }
            notified.put(dsp, true);
            return true;
        }
    }

    private static BidDataBean findBid(BidResponse response, String dsp) {
        if (response == null || response.getBids() == null || TextUtils.isEmpty(dsp)) {
            return null;
        }
        for (BidDataBean bid : response.getBids()) {
            // Names match ignoring case, and the first matching bid is used.
            if (dsp.equalsIgnoreCase(bid.getDsp())) {
                return bid;
            }
        }
        return null;
    }

    private static void get(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            // Request.Builder throws on a malformed URL, which the catch below logs instead of
            // letting it escape.
            Request request = new Request.Builder().url(url).get().build();
            // Sent asynchronously; a failure is only logged and never retried.
            OkHttpClientHolder.getOkHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Logger.w(TAG, "notify failed: " + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // Closing the unread response frees its connection for reuse.
                    response.close();
                }
            });
        } catch (Exception e) {
            Logger.w(TAG, "bad notify url: " + url);
        }
    }
}
