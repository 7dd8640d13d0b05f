/*
 * Per-source ad config for one placement, built through Builder and ordered by weight. build()
 * copies the builder's fields into a new bean and links the two both ways: the bean holds its
 * builder, and the builder remembers the last bean it built. Weight is the only non-final value,
 * and setWeight on the builder after build() also changes that last bean, which changes how
 * compareTo orders it. Sorting puts the highest weight first, and isValidInfo accepts only
 * positive weights.
 */
package com.xiaomi.miglobaladsdk.config;

import java.util.List;

public class ConfigBean implements Comparable<ConfigBean> {
    public final String placeid;
    public final int adtype;
    public final String dcid;
    public final String name;
    /**
     * Boxed and mutable. compareTo and isValidInfo unbox it, so a bean built without setWeight
     * throws NullPointerException in either.
     */
    public Double weight;
    public final String parameter;
    public final int timeout;
    public final boolean isClosed;
    public final int dspParallelismDegree;
    public final String extra;
    public final int xoutTime;
    public final boolean isStopBid;
    public final int budgetType;
    /**
     * Public and mutable; points to the Builder that created this bean.
     */
    public Builder builder;
    public final int xoutSwitchOn;
    /**
     * Holds the list object passed to the builder; no copy is made here.
     */
    public final List<Integer>  fixedPositions;

    public final int repeatInterval;
    public final int allowAdRepeatInterval;
    public final double price;
    public final String currencyCode;
    public final int admobPriceCallback;
    public final int priceType;
    public final String configBucketId;

    /**
     * Package-private, so beans come from Builder.build(). It copies each builder field as it is
     * at that moment, and later builder setters other than setWeight do not affect it.
     */
    ConfigBean(Builder builder) {
        adtype = builder.adtype;
        dcid = builder.dcid;
        name = builder.name;
        placeid = builder.placeid;
        weight = builder.weight;
        parameter = builder.parameter;
        timeout = builder.timeout;
        isClosed = builder.isClosed;
        dspParallelismDegree = builder.dspParallelismDegree;
        extra = builder.extra;
        xoutTime = builder.xoutTime;
        isStopBid = builder.isStopBid;
        budgetType = builder.budgetType;
        this.builder = builder;
        xoutSwitchOn = builder.xoutSwitchOn;
        fixedPositions = builder.fixedPositions;

        repeatInterval = builder.repeatInterval;
        allowAdRepeatInterval = builder.allowAdRepeatInterval;
        price = builder.price;
        currencyCode = builder.currencyCode;
        admobPriceCallback = builder.admobPriceCallback;
        priceType = builder.priceType;
        configBucketId = builder.configBucketId;
    }

    @Override
    public int compareTo(ConfigBean o) {
        return o.weight.compareTo(this.weight);
    }

    /**
     * True only for weights above zero; zero, negatives and NaN are invalid.
     */
    public boolean isValidInfo() {
        if (weight > 0) {
            return true;
        }
        return false;
    }


    /**
     * One builder can build several beans, and each build replaces configBean. Fields never set
     * keep Java defaults (0, false, null).
     */
    public static final class Builder {
        private int adtype;
        private String dcid;
        private String name;
        private String placeid;
        private Double weight;
        private String parameter;
        private int timeout;
        private boolean isClosed;
        public int budgetType;
        private int dspParallelismDegree;
        private String extra;
        private int xoutTime;
        private boolean isStopBid;
        /**
         * The most recently built bean, kept so setWeight can write through to it.
         */
        private ConfigBean configBean;
        private int xoutSwitchOn;
        private List<Integer>  fixedPositions;

        private int repeatInterval;
        private int allowAdRepeatInterval;
        private double price;
        private String currencyCode;
        private int admobPriceCallback;
        private int priceType;
        private String configBucketId;


        /**
         * Each call creates a new bean from the current fields and makes it the one that later
         * setWeight calls update.
         */
        public ConfigBean build() {
            configBean = new ConfigBean(this);
            return configBean;
        }

        public Builder isStopBid(boolean s) {
            isStopBid = s;
            return this;
        }

        public Builder setAdmobPriceCallback(int admobPriceCallback){
            this.admobPriceCallback=admobPriceCallback;
            return this;
        }

        public Builder setAdtype(int adtype) {
            this.adtype = adtype;
            return this;
        }

        public Builder setAllowAdRepeatInterval(int allowAdRepeatInterval){
            this.allowAdRepeatInterval = allowAdRepeatInterval;
            return this;
        }

        public Builder setBudgetType(int budgetType) {
            this.budgetType = budgetType;
            return this;
        }

        public Builder setClosed(boolean closed) {
            isClosed = closed;
            return this;
        }

        public Builder setConfigBucketId(String configBucketId) {
            this.configBucketId = configBucketId;
            return this;
        }

        public Builder setCurrencyCode(String currencyCode){
            this.currencyCode = currencyCode;
            return this;
        }

        public Builder setDcid(String dcid) {
            this.dcid = dcid;
            return this;
        }

        public Builder setDspParallelismDegree(int dspParallelismDegree) {
            this.dspParallelismDegree = dspParallelismDegree;
            return this;
        }

        public Builder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public Builder setFixedPositions(List<Integer> fixedPositions){
            this.fixedPositions = fixedPositions;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setParameter(String parameter) {
            this.parameter = parameter;
            return this;
        }

        public Builder setPlaceid(String placeid) {
            this.placeid = placeid;
            return this;
        }

        public Builder setPrice(double price){
            this.price = price;
            return this;
        }

        public Builder setPriceType(int priceType){
            this.priceType = priceType;
            return this;
        }

        public Builder setRepeatInterval(int repeatInterval){
            this.repeatInterval = repeatInterval;
            return this;
        }

        public Builder setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        /**
         * Also writes through to the most recent bean. For example, build() with weight 1.0
         * followed by setWeight(3.0) leaves that bean at 3.0, while beans built earlier keep their
         * weight.
         */
        public Builder setWeight(Double weight) {
            this.weight = weight;
            if (configBean != null) {
                configBean.weight = weight;
            }
            return this;
        }

        public Builder setXoutSwitchOn(int xoutSwitchOn) {
            this.xoutSwitchOn = xoutSwitchOn;
            return this;
        }

        public Builder setXoutTime(int xoutTime) {
            this.xoutTime = xoutTime;
            return this;
        }
    }

}
