// Stand-in for the myTarget SDK (not served): called members only; no network (see adstubs.AdStubs).
package com.my.target.nativeads.factories;

import android.content.Context;

import com.my.target.nativeads.views.MediaAdView;

public class NativeViewsFactory {
    public static MediaAdView getMediaAdView(Context context) {
        return new MediaAdView(context);
    }
}
