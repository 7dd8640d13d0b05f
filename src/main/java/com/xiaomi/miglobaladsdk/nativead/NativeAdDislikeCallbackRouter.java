/*
 * Routes feedback completion callbacks from one Binder stub to listeners registered per ad.
 * Callers register a listener for each ad and pick the current ad with setCurrentNativeAd, and
 * onFinished then passes the code only to that ad's listener.
 */
package com.xiaomi.miglobaladsdk.nativead;

import android.os.RemoteException;

import com.xiaomi.ad.feedback.IAdFeedbackListener;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

import java.util.HashMap;
import java.util.Map;

public class NativeAdDislikeCallbackRouter extends IAdFeedbackListener.Stub {
    private final Map<INativeAd, IAdFeedbackListener> mListeners;
    private INativeAd mNativeAd;

    public NativeAdDislikeCallbackRouter() {
        this.mListeners = new HashMap<>();
    }

    public void addListener(INativeAd nativeAd, IAdFeedbackListener listener) {
        this.mListeners.put(nativeAd, listener);
    }

    @Override
    public void onFinished(int code) throws RemoteException {
        // If no current ad was set, or that ad has no registered listener, the callback is dropped
        // without error.
        IAdFeedbackListener listener = this.mListeners.get(this.mNativeAd);
        if (null != listener) {
            listener.onFinished(code);
        }
    }

    public void removeListener(INativeAd nativeAd) {
        this.mListeners.remove(nativeAd);
    }

    public void setCurrentNativeAd(INativeAd nativeAd) {
        this.mNativeAd = nativeAd;
    }
}
