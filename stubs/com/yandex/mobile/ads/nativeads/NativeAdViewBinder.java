// Stand-in for Yandex Mobile Ads (not served): called members only; no network (see adstubs.AdStubs).
package com.yandex.mobile.ads.nativeads;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Keeps only the ad, title, body and call-to-action views; the icon, media, sponsored, age,
 * warning, domain and feedback setters discard their views, so bindNativeAd never fills them,
 * unlike the SDK binder.
 */
public class NativeAdViewBinder {
    final NativeAdView mAdView;
    final TextView mTitleView;
    final TextView mBodyView;
    final TextView mCallToActionView;

    private NativeAdViewBinder(Builder builder) {
        mAdView = builder.mAdView;
        mTitleView = builder.mTitleView;
        mBodyView = builder.mBodyView;
        mCallToActionView = builder.mCallToActionView;
    }

    public static class Builder {
        private final NativeAdView mAdView;
        private TextView mTitleView;
        private TextView mBodyView;
        private TextView mCallToActionView;

        public Builder(NativeAdView adView) {
            mAdView = adView;
        }

        public Builder setIconView(ImageView view) {
            return this;
        }

        public Builder setMediaView(MediaView view) {
            return this;
        }

        public Builder setTitleView(TextView view) {
            mTitleView = view;
            return this;
        }

        public Builder setBodyView(TextView view) {
            mBodyView = view;
            return this;
        }

        public Builder setCallToActionView(TextView view) {
            mCallToActionView = view;
            return this;
        }

        public Builder setSponsoredView(TextView view) {
            return this;
        }

        public Builder setAgeView(TextView view) {
            return this;
        }

        public Builder setWarningView(TextView view) {
            return this;
        }

        public Builder setDomainView(TextView view) {
            return this;
        }

        public Builder setFeedbackView(ImageView view) {
            return this;
        }

        public NativeAdViewBinder build() {
            return new NativeAdViewBinder(this);
        }
    }
}
