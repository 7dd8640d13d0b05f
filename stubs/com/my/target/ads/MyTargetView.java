// Stand-in for the myTarget SDK (not served): called members only; no network (see adstubs.AdStubs).
package com.my.target.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.my.target.common.CustomParams;
import com.my.target.common.StubLoad;
import com.my.target.common.models.IAdLoadingError;

/**
 * The slot id, ad size and refresh settings are dropped, so every load behaves the same, and
 * loadFromBid ignores the bid.
 */
public class MyTargetView extends FrameLayout {
    private final CustomParams mCustomParams = new CustomParams();
    private MyTargetViewListener mListener;

    public MyTargetView(Context context) {
        super(context);
    }

    public void setSlotId(int slotId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setRefreshAd(boolean refresh) {
    }

    public CustomParams getCustomParams() {
        return mCustomParams;
    }

    public void setListener(MyTargetViewListener listener) {
        mListener = listener;
    }

    /** A filled banner loads and then is shown. */
    public void load() {
        StubLoad.answer(() -> {
            if (mListener != null) {
                mListener.onLoad(this);
                mListener.onShow(this);
            }
        }, error -> {
            if (mListener != null) {
                mListener.onNoAd(error, this);
            }
        });
    }

    public void loadFromBid(String bid) {
        load();
    }

    public void destroy() {
        mListener = null;
    }

    public static class AdSize {
        public static final AdSize ADSIZE_300x250 = new AdSize(300, 250);
        public static final AdSize ADSIZE_728x90 = new AdSize(728, 90);
        public static final AdSize ADSIZE_320x50 = new AdSize(320, 50);

        private final int mWidth;
        private final int mHeight;

        private AdSize(int width, int height) {
            mWidth = width;
            mHeight = height;
        }

        /**
         * Returns exactly the given width and height, and the Context is ignored.
         */
        public static AdSize getAdSizeForCurrentOrientation(int width, int height, Context context) {
            return new AdSize(width, height);
        }
    }

    public interface MyTargetViewListener {
        void onLoad(MyTargetView view);

        void onNoAd(IAdLoadingError error, MyTargetView view);

        void onShow(MyTargetView view);

        void onClick(MyTargetView view);
    }
}
