/*
 * Carries one bid from the bid server's answer as plain fields with getters and setters. Nothing
 * here checks or derives a value: each getter returns exactly what its setter last stored, so
 * strings never set read as null and the price reads as 0.0.
 */
package com.xiaomi.miglobaladsdk.bid.bean;

/** One bid of the bid server's answer, with the ad markup and the win/loss/billing URLs. */
public class BidDataBean {
    private String iid;
    private String adm;
    private String impid;
    private String ext;
    private String notification_data;
    /**
     * A primitive double, so a bid whose price was never set cannot be told apart from a bid of
     * 0.0.
     */
    private double price;
    private String lurl;
    private String nurl;
    private String burl;
    private String dsp;
    private String dspPlacementId;

    public String getIid() { return iid; }
    public void setIid(String iid) { this.iid = iid; }
    public String getAdm() { return adm; }
    public void setAdm(String adm) { this.adm = adm; }
    public String getImpid() { return impid; }
    public void setImpid(String impid) { this.impid = impid; }
    public String getExt() { return ext; }
    public void setExt(String ext) { this.ext = ext; }
    /**
     * The accessors keep the field's underscore name, so callers must use getNotification_data and
     * setNotification_data.
     */
    public String getNotification_data() { return notification_data; }
    public void setNotification_data(String data) { this.notification_data = data; }
    public double getPrice() { return price; }
    public void setPrice(double price) { this.price = price; }
    public String getLurl() { return lurl; }
    public void setLurl(String lurl) { this.lurl = lurl; }
    public String getNurl() { return nurl; }
    public void setNurl(String nurl) { this.nurl = nurl; }
    public String getBurl() { return burl; }
    public void setBurl(String burl) { this.burl = burl; }
    public String getDsp() { return dsp; }
    public void setDsp(String dsp) { this.dsp = dsp; }
    public String getDspPlacementId() { return dspPlacementId; }
    public void setDspPlacementId(String dspPlacementId) { this.dspPlacementId = dspPlacementId; }
}
