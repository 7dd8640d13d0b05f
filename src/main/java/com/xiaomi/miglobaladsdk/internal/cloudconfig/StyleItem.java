/*
 * Holds the configuration of one ad slot: tag, placement, DSP, timing, pricing and ordering flags.
 * It is created only through the nested Builder, whose fields the constructor copies one by one.
 * Most fields are final, but ecpm, order and configBeanExtra can still be reassigned. The builder
 * keeps the last item it built, and its ecpm setter also updates that item. Items order themselves
 * by ecpm, highest first, for sorting.
 */
package com.xiaomi.miglobaladsdk.internal.cloudconfig;

import android.text.TextUtils;

import java.util.List;

public class StyleItem implements Comparable<StyleItem> {
    public  final  boolean isClosed;
    public  final String tagId;
    public  final String placementId;
    /**
     * ecpm is not final because Builder.ecpm can change it after build.
     */
    public  Double ecpm;
    public  final String dspName;
    public  final int timeoutMillis;

    public  final int timeout;
    public final int xoutMinutes;
    public  final boolean highEndProtected;
    public  final int bidType;
    public  final int loadPriority;
    public  final List<Integer> sizes;
    public  final int adLimit;
    public  final int adsCount;
    public  final double price;
    public  final int priceSource;
    public  final String type;
    /**
     * configBeanExtra starts as "" and is overwritten by the builder's value, which is also never
     * null.
     */
    public String configBeanExtra = "";

    public  final int loadType;
    public  final String dcid;
    public  final boolean waterfall;
    public  final int xoutSwitch;
    public  final int async;
    public final String configBucketId;

    

    /**
     * The comparison is reversed (o against this), so sorting gives descending ecpm: items with
     * 1.0 and 2.5 sort as [2.5, 1.0]. A null ecpm on either item throws NullPointerException.
     */
    @Override
    public int compareTo(StyleItem o) {
        return o.ecpm.compareTo(ecpm);
    }

    /**
     * ecpm is unboxed here, so a null ecpm throws. Zero or a negative value gives false.
     */
    public boolean hasPositiveEcpm() {
        return ecpm > 0;
    }
    /**
     * order is assignable, so it can be changed after the item is built.
     */
    public  int order;
    public final boolean timeoutEnabled;
    public final String bucketId;
    public final String currency;
    public final boolean disabled;
    /**
     * The constructor is reachable only from this package and from build(). Unset builder fields
     * arrive as 0, false or null. The sizes list is stored by reference, so the builder's list and
     * the item's sizes are the same object.
     */
    StyleItem(Builder builder) {

        this.tagId = builder.tagId;
        this.configBeanExtra = builder.configBeanExtra;
        this.placementId = builder.placementId;
        this.ecpm = builder.ecpm;
        this.dspName = builder.dspName;
        this.timeoutMillis = builder.timeoutMillis;
        this.isClosed = builder.isClosed;
        this.timeout = builder.timeout;
        this.configBucketId = builder.configBucketId;
        this.xoutMinutes = builder.xoutMinutes;
        this.highEndProtected = builder.highEndProtected;
        this.bidType = builder.bidType;
        this.loadPriority = builder.loadPriority;
        this.sizes = builder.sizes;
        this.adLimit = builder.adLimit;
        this.adsCount = builder.adsCount;
        this.price = builder.price;
        this.priceSource = builder.priceSource;
        this.type = builder.type;
        this.loadType = builder.loadType;
        this.dcid = builder.dcid;
        this.waterfall = builder.waterfall;
        this.xoutSwitch = builder.xoutSwitch;
        this.async = builder.async;
        this.order = builder.order;
        this.timeoutEnabled = builder.timeoutEnabled;
        this.bucketId = builder.bucketId;
        this.currency = builder.currency;
        this.disabled = builder.disabled;
    }

    /**
     * Each setter stores its value and returns the builder for chaining. Values take effect only
     * at build(), except ecpm, which also reaches the last built item.
     */
    public static final class Builder {
        private int extra0 ;
        private String tagId;
        /**
         * Kept non-null so the item's configBeanExtra defaults to "".
         */
        private String configBeanExtra = "";
        private String placementId;
        private Double ecpm;
        private String dspName;
        private int timeoutMillis;
        private boolean isClosed;
        private int timeout;
        private String configBucketId;
        private int xoutMinutes;
        private boolean highEndProtected;
        /**
         * Unlike the other fields, bidType is public, so it can be set directly without the
         * bidType setter.
         */
        public int bidType;
        private int loadPriority;
        private List<Integer> sizes;
        private int adLimit;
        private int adsCount;
        private double price;
        private int priceSource;
        private String type;
        private int loadType;
        private String dcid;
        private boolean waterfall;
        private int xoutSwitch;
        private int async;
        private int extra1;
        private int extra2;
        private int[] extraArray;
        private int extra3;
        private int extra4;
        private int extra5;
        private int order;
        /**
         * Last item returned by build(); ecpm() reads it to update that item in place.
         */
        private StyleItem built;
        private boolean timeoutEnabled;
        private String bucketId;
        private String currency;
        private boolean disabled;

        public Builder timeoutEnabled(boolean timeoutEnabled) {
            this.timeoutEnabled = timeoutEnabled;
            return this;
        }

        public Builder bucketId(String bucketId) {
            this.bucketId = bucketId;
            return this;
        }

        public Builder currency(String currency) {
            this.currency = currency;
            return this;
        }

        public Builder adLimit(int adLimit) {
            this.adLimit = adLimit;
            return this;
        }

        public Builder adsCount(int adsCount) {
            this.adsCount = adsCount;
            return this;
        }

        public Builder loadPriority(int loadPriority) {
            this.loadPriority = loadPriority;
            return this;
        }

        public Builder disabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public Builder extra0(int extra0) {
            this.extra0 = extra0;
            return this;
        }
        public Builder tagId(String tagId) {
            this.tagId = tagId;
            return this;
        }

        public Builder configBeanExtra(String configBeanExtra) {
            // Null or empty input is stored as "", so configBeanExtra is never null.
            this.configBeanExtra = TextUtils.isEmpty(configBeanExtra) ? "" : configBeanExtra;
            return this;
        }

        public Builder placementId(String placementId) {
            this.placementId = placementId;
            return this;
        }

        /**
         * When build() has already run, the new value also goes to the most recently built item.
         * With a builder reused for several builds, earlier items keep their old ecpm.
         */
        public Builder ecpm(Double ecpm) {
            this.ecpm = ecpm;
            if (built != null) {
                built.ecpm = ecpm;
            }
            return this;
        }

        public Builder dspName(String dspName) {
            this.dspName = dspName;
            return this;
        }

        public Builder timeoutMillis(int timeoutMillis) {
            this.timeoutMillis = timeoutMillis;
            return this;
        }

        public Builder timeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder configBucketId(String configBucketId) {
            this.configBucketId = configBucketId;
            return this;
        }

        public Builder isClosed(boolean isClosed) {
            this.isClosed = isClosed;
            return this;
        }

        public Builder xoutMinutes(int xoutMinutes) {
            this.xoutMinutes = xoutMinutes;
            return this;
        }

        public Builder highEndProtected(boolean highEndProtected) {
            this.highEndProtected = highEndProtected;
            return this;
        }

        public Builder bidType(int bidType) {
            this.bidType = bidType;
            return this;
        }

        public Builder price(double price) {
            this.price = price;
            return this;
        }

        public Builder priceSource(int priceSource) {
            this.priceSource = priceSource;
            return this;
        }

        public Builder order(int order) {
            this.order = order;
            return this;
        }

        public Builder type(String type) {
            this.type = type;
            return this;
        }

        public Builder loadType(int loadType) {
            this.loadType = loadType;
            return this;
        }

        public Builder dcid(String dcid) {
            this.dcid = dcid;
            return this;
        }

        public Builder waterfall(boolean waterfall) {
            this.waterfall = waterfall;
            return this;
        }

        public Builder xoutSwitch(int xoutSwitch) {
            this.xoutSwitch = xoutSwitch;
            return this;
        }

        public Builder async(int async) {
            this.async = async;
            return this;
        }

        public Builder extra1(int extra1) {
            this.extra1 = extra1;
            return this;
        }

        public Builder extra2(int extra2) {
            this.extra2 = extra2;
            return this;
        }

        public Builder extraArray(int[] extraArray) {
            this.extraArray = extraArray;
            return this;
        }

        public Builder extra3(int extra3) {
            this.extra3 = extra3;
            return this;
        }

        public Builder extra4(int extra4) {
            this.extra4 = extra4;
            return this;
        }

        public Builder extra5(int extra5) {
            this.extra5 = extra5;
            return this;
        }

        /**
         * Each call creates a new item and replaces built, so later ecpm calls update only this
         * newest item.
         */
        public StyleItem build() {
            built = new StyleItem(this);
            return built;
        }
    }
}
