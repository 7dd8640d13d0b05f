// Stand-in for the myTarget SDK (not served): called members only; no network (see adstubs.AdStubs).
package com.my.target.common.models;

import android.graphics.Bitmap;

public class ImageData {
    private final String mUrl;

    public ImageData(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    public Bitmap getBitmap() {
        return null;
    }
}
