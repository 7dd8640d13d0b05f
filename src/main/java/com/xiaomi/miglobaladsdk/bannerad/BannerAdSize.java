/*
 * An immutable width and height pair in dp, with BANNER_300_250 as a shared 300 by 250 instance.
 */
package com.xiaomi.miglobaladsdk.bannerad;

/** A banner's size in dp. */
public class BannerAdSize {
    public static final BannerAdSize BANNER_300_250 = new BannerAdSize(300, 250);

    private final int width;
    private final int height;

    public BannerAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
