package com.xiaomi.miglobaladsdk.internal.cloudconfig;

import android.text.TextUtils;

import java.util.List;

/**
 * Natural order is by ecpm, highest first. Sorting items with ecpm 1.5 and 3.0 gives 3.0, then
 * 1.5.
 */
public class StyleItem implements Comparable<StyleItem> {
    public  final  boolean visible;
    public  final String tagId;
    public  final String placement;
    /**
     * Not final because Builder.ecpm keeps updating the item it built most recently.
     */
    public  Double ecpm;
    public  final String subtitle;
    public  final int width;

    public  final int height;
    public final int radius;
    public  final boolean clickable;
    public  final int sort;
    public  final int priority;
    public  final List<Integer> sizes;
    public  final int maxCount;
    public  final int minCount;
    public  final double rate;
    public  final int fallback;
    public  final String title;
    public String description = "";

    public  final int flags;
    public  final String styleName;
    public  final boolean enabled;
    public  final int index;
    public  final int count;
    public final String borderWidth;

    

    @Override
    public int compareTo(StyleItem o) {
        // Both items need a non-null ecpm, or unboxing throws NullPointerException. The argument
        // order reverses the usual order, giving a descending sort.
        return o.ecpm.compareTo(ecpm);
    }

    public boolean hasPositiveEcpm() {
        // Throws NullPointerException when ecpm was never set, since the Double is unboxed.
        return ecpm > 0;
    }
    public  int order;
    /**
     * Package-private, so items are built only through Builder, which copies its current values
     * here.
     */
    StyleItem(Builder builder) {

        this.tagId = builder.tagId;
        this.description = builder.description;
        this.placement = builder.placement;
        this.ecpm = builder.ecpm;
        this.subtitle = builder.subtitle;
        this.width = builder.width;
        this.visible = builder.visible;
        this.height = builder.height;
        this.borderWidth = builder.borderWidth;
        this.radius = builder.radius;
        this.clickable = builder.clickable;
        this.sort = builder.sort;
        this.priority = builder.priority;
        this.sizes = builder.sizes;
        this.maxCount = builder.maxCount;
        this.minCount = builder.minCount;
        this.rate = builder.rate;
        this.fallback = builder.fallback;
        this.title = builder.title;
        this.flags = builder.flags;
        this.styleName = builder.styleName;
        this.enabled = builder.enabled;
        this.index = builder.index;
        this.count = builder.count;
        this.order = builder.order;
    }

    public static final class Builder {
        private int extra0 ;
        private String tagId;
        /**
         * Kept non-null so the item's description defaults to "".
         */
        private String description = "";
        private String placement;
        private Double ecpm;
        private String subtitle;
        private int width;
        private boolean visible;
        private int height;
        private String borderWidth;
        private int radius;
        private boolean clickable;
        public int sort;
        private int priority;
        private List<Integer> sizes;
        private int maxCount;
        private int minCount;
        private double rate;
        private int fallback;
        private String title;
        private int flags;
        private String styleName;
        private boolean enabled;
        private int index;
        private int count;
        private int extra1;
        private int extra2;
        private int[] extraArray;
        private int extra3;
        private int extra4;
        private int extra5;
        private int order;
        /**
         * The most recent result of build(). ecpm() writes through to it.
         */
        private StyleItem built;

        public Builder extra0(int extra0) {
            this.extra0 = extra0;
            return this;
        }
        public Builder tagId(String tagId) {
            this.tagId = tagId;
            return this;
        }

        public Builder description(String description) {
            // Null or empty input is stored as "", so description is never null.
            this.description = TextUtils.isEmpty(description) ? "" : description;
            return this;
        }

        public Builder placement(String placement) {
            this.placement = placement;
            return this;
        }

        /**
         * Calling this after build() also changes that built item. For example, build() followed
         * by ecpm(2.0) leaves the item's ecpm at 2.0. Items from earlier build() calls are not
         * touched.
         */
        public Builder ecpm(Double ecpm) {
            this.ecpm = ecpm;
            if (built != null) {
                built.ecpm = ecpm;
            }
            return this;
        }

        public Builder subtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder borderWidth(String borderWidth) {
            this.borderWidth = borderWidth;
            return this;
        }

        public Builder visible(boolean visible) {
            this.visible = visible;
            return this;
        }

        public Builder radius(int radius) {
            this.radius = radius;
            return this;
        }

        public Builder clickable(boolean clickable) {
            this.clickable = clickable;
            return this;
        }

        public Builder sort(int sort) {
            this.sort = sort;
            return this;
        }

        public Builder rate(double rate) {
            this.rate = rate;
            return this;
        }

        public Builder fallback(int fallback) {
            this.fallback = fallback;
            return this;
        }

        public Builder order(int order) {
            this.order = order;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder flags(int flags) {
            this.flags = flags;
            return this;
        }

        public Builder styleName(String styleName) {
            this.styleName = styleName;
            return this;
        }

        public Builder enabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder index(int index) {
            this.index = index;
            return this;
        }

        public Builder count(int count) {
            this.count = count;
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
         * Each call creates a new item and replaces the one that later ecpm() calls update.
         */
        public StyleItem build() {
            built = new StyleItem(this);
            return built;
        }
    }
}
