/*
 * Holds the bid server's answer as plain fields: the DSP ranking list, the list of bids and the
 * auction's scalar values. BidResultHandler reads getDynamicFloorPrice and getDspList to settle
 * each bidding DSP.
 */
package com.xiaomi.miglobaladsdk.bid.bean;

import java.util.ArrayList;

/** The bid server's answer: the DSP ranking and the bids, with the auction's ids. */
public class BidResponse {
    private String cur;
    private String bidid;
    private String requestId;
    private String winBidder;
    /**
     * A primitive double, so an answer without a floor reads 0.0. BidResultHandler.getFloorPrice
     * uses the floor only when it is above 0, so it then falls back to the DSP's configured price.
     */
    private double dynamicFloorPrice;
    private int skipNtb;
    /**
     * The getter returns the stored list itself, so changes to the list or its entries are seen
     * through this response. It may be null, and BidResultHandler treats null as an empty ranking.
     */
    private ArrayList<BidDspListBean> dspList;
    private ArrayList<BidDataBean> bids;

    public String getCur() { return cur; }
    public void setCur(String cur) { this.cur = cur; }
    public String getBidid() { return bidid; }
    public void setBidid(String bidid) { this.bidid = bidid; }
    public String getRequestId() { return requestId; }
    public void setRequestId(String requestId) { this.requestId = requestId; }
    public String getWinBidder() { return winBidder; }
    public void setWinBidder(String winBidder) { this.winBidder = winBidder; }
    public double getDynamicFloorPrice() { return dynamicFloorPrice; }
    public void setDynamicFloorPrice(double price) { this.dynamicFloorPrice = price; }
    public int getSkipNtb() { return skipNtb; }
    public void setSkipNtb(int skipNtb) { this.skipNtb = skipNtb; }
    public ArrayList<BidDspListBean> getDspList() { return dspList; }
    public void setDspList(ArrayList<BidDspListBean> dspList) { this.dspList = dspList; }
    public ArrayList<BidDataBean> getBids() { return bids; }
    public void setBids(ArrayList<BidDataBean> bids) { this.bids = bids; }
}
