/*
 * Describes one DSP's entry in an auction ranking and orders such entries so that sorting a list
 * puts the highest price first.
 */
package com.xiaomi.miglobaladsdk.bid.bean;

/** One DSP's place in the auction result; sorts by price, highest first. */
public class BidDspListBean implements Comparable<BidDspListBean> {
    private String dsp;
    private double price;
    private String dspPlacementId;
    private int priceType;
    private double ratio;
    private String adInfos;

    @Override
    public int compareTo(BidDspListBean o) {
        // The arguments are swapped, with o before this, to reverse the natural order. With prices
        // 2.5 and 1.0, the 2.5 entry gets -1 and sorts first. Equal prices give 0.
        return Double.compare(o.price, price);
    }

    public String getDsp() { return dsp; }
    public void setDsp(String dsp) { this.dsp = dsp; }
    public double getPrice() { return price; }
    public void setPrice(double price) { this.price = price; }
    public String getDspPlacementId() { return dspPlacementId; }
    public void setDspPlacementId(String id) { this.dspPlacementId = id; }
    public int getPriceType() { return priceType; }
    public void setPriceType(int priceType) { this.priceType = priceType; }
    public double getRatio() { return ratio; }
    public void setRatio(double ratio) { this.ratio = ratio; }
    public String getAdInfos() { return adInfos; }
    public void setAdInfos(String adInfos) { this.adInfos = adInfos; }
}
