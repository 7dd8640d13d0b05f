// Stand-in for Facebook Audience Network (not served): called members only; no network (see adstubs.AdStubs).
package com.facebook.ads;

import adstubs.AdStubs;

public abstract class NativeAdBase extends StubAd {
    private final String mTitle = AdStubs.nextTitle();

    public enum NativeComponentTag {
        AD_ICON, AD_MEDIA
    }

    public static class Image {
        private final String mUrl;

        Image(String url) {
            mUrl = url;
        }

        public String getUrl() {
            return mUrl;
        }
    }

    public static class Rating {
        private final double mValue;

        Rating(double value) {
            mValue = value;
        }

        public double getValue() {
            return mValue;
        }
    }

    public Image getAdCoverImage() {
        return mLoaded ? new Image("http://127.0.0.1/stub/cover.png") : null;
    }

    public Image getAdIcon() {
        return mLoaded ? new Image("http://127.0.0.1/stub/icon.png") : null;
    }

    public String getAdvertiserName() {
        // Gives a counter-made title, not the served advertiser as Audience Network does.
        return mLoaded ? mTitle : null;
    }

    public String getAdBodyText() {
        return mLoaded ? "Stub body" : null;
    }

    public String getAdCallToAction() {
        return mLoaded ? "Install" : null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public Rating getAdStarRating() {
        return null;
    }

    /** Registering the views logs the impression. */
    void logImpression() {
        if (mListener != null) {
            mListener.onLoggingImpression(this);
        }
    }

    /**
     * Does nothing here; Audience Network detaches the views registered for interaction.
     */
    public void unregisterView() {
    }
}
