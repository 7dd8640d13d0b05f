// Stand-in for the myTarget SDK (not served): called members only; no network (see adstubs.AdStubs).
package com.my.target.nativeads.banners;

import com.my.target.common.models.ImageData;

import adstubs.AdStubs;

public class NativeBanner {
    private final String mTitle = AdStubs.nextTitle();

    public ImageData getIcon() {
        return new ImageData("http://127.0.0.1/stub/icon.png");
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return "Stub body";
    }

    public String getCtaText() {
        return "Install";
    }

    public float getRating() {
        return 0f;
    }

    public ImageData getAdChoicesIcon() {
        return null;
    }
}
