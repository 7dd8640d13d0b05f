/*
 * Holds one impression's price, price type, currency, request id and ratio as plain mutable fields
 * with no checks; its two four-argument constructors differ only in argument order.
 */
package com.xiaomi.miglobaladsdk.advalue;

/** The price an impression was bought at, as the bid answer or the config gives it. */
public class AdImpressValue {
    private double price;
    private int priceType;
    private String currencyCode;
    private String requestId;
    private double ratio;

    /**
     * Leaves price and ratio at 0.0, price type at 0 and the strings null.
     */
    public AdImpressValue() {
    }

    public AdImpressValue(double price, int priceType, String currencyCode, String requestId) {
        this.price = price;
        this.priceType = priceType;
        this.currencyCode = currencyCode;
        this.requestId = requestId;
    }

    /**
     * The same fields with currency first and price third: AdImpressValue("USD", 1, 0.5, id)
     * equals AdImpressValue(0.5, 1, "USD", id).
     */
    public AdImpressValue(String currencyCode, int priceType, double price, String requestId) {
        this(price, priceType, currencyCode, requestId);
    }

    /**
     * Returns this object itself, so changes made through the result show here.
     */
    public AdImpressValue getAdValue() {
        return this;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getPriceType() {
        return priceType;
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setCurrency(String currency) {
        this.currencyCode = currency;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    /**
     * No constructor sets the ratio; only setRatio does, so it stays 0.0 until then.
     */
    public double getRatio() {
        return ratio;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }
}
