// Stand-in for the myTarget SDK (not served): called members only; no network (see adstubs.AdStubs).
package com.my.target.nativeads.banners;

import com.my.target.common.models.ImageData;

public class NativePromoBanner extends NativeBanner {
    public ImageData getImage() {
        return new ImageData("http://127.0.0.1/stub/cover.png");
    }
}
