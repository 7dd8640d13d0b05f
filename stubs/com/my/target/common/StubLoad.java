// Stand-in for the myTarget SDK (not served): called members only; no network (see adstubs.AdStubs).
package com.my.target.common;

import com.my.target.common.models.IAdLoadingError;

import adstubs.AdStubs;

/** Shared stand-in load: answers on the main looper, no fill unless a test switched fill on. */
public final class StubLoad {
    public static final IAdLoadingError NO_FILL = new IAdLoadingError() {
        @Override
        public int getCode() {
            return AdStubs.NO_FILL;
        }

        @Override
        public String getMessage() {
            return AdStubs.NO_FILL_MESSAGE;
        }
    };

    private StubLoad() {
    }

    public static void answer(Runnable onLoad, java.util.function.Consumer<IAdLoadingError> onNoAd) {
        AdStubs.post(() -> {
            if (AdStubs.fill) {
                onLoad.run();
            } else {
                onNoAd.accept(NO_FILL);
            }
        });
    }
}
