/*
 * Acts as every callback an adapter or an ad can call, appending loads to loaded, failure codes to
 * failures and lifecycle calls to events, so tests compare those lists after driving an adapter.
 * extras builds the map a load takes, load runs one request and waits for its answer on
 * Robolectric's main looper, and ad hands back the single loaded ad after hooking the SDK-side
 * listeners to it. The lists only grow; JUnit builds a new test instance, and so a new probe, for
 * each test.
 */
package com.xiaomi.mobileads;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.xiaomi.miglobaladsdk.appopenad.AppOpenAdCallback;
import com.xiaomi.miglobaladsdk.interstitialad.InterstitialAdCallback;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;
import com.xiaomi.miglobaladsdk.rewardedvideoad.RewardedVideoAdCallback;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test helper: listens to an adapter and its ads the way the mediation SDK and the host do, and
 * records what they report, in order.
 */
public class AdProbe implements NativeAdAdapter.NativeAdapterListener, InterstitialAdCallback,
        RewardedVideoAdCallback, AppOpenAdCallback {
    public final List<INativeAd> loaded = new ArrayList<>();
    public final List<String> failures = new ArrayList<>();
    public final List<String> events = new ArrayList<>();

    /** The extras a load gets: the placement and this probe as the host callback. */
    public Map<String, Object> extras(String placementId) {
        Map<String, Object> extras = new HashMap<>();
        extras.put("placementid", placementId);
        // In the tests' event lists, entries such as displayed and dismissed come from this host
        // callback, while the "sdk" entries come from the listeners set in ad().
        extras.put("extra_object", this);
        return extras;
    }

    /** Loads through the adapter and runs the main looper until the answer is in (2 s at most). */
    public void load(NativeAdAdapter adapter, Map<String, Object> extras) {
        // answers is the count of loads plus failures before the request; the loop waits for that
        // sum to change, so a second load on the same probe waits for its own answer, not the
        // first one's.
        int answers = loaded.size() + failures.size();
        adapter.setNativeAdAdapterListener(this);
        adapter.loadNativeAd(org.robolectric.RuntimeEnvironment.getApplication(), extras);
        // At most 200 rounds of idling the looper and sleeping 10 ms, about 2 s; if nothing
        // arrives the method just returns and the test's assertions see no new entry.
        for (int i = 0; i < 200 && loaded.size() + failures.size() == answers; i++) {
            idle(0);
            // Sleeps only while still unanswered, so an answer that came during idle ends the load
            // without the extra 10 ms.
            if (loaded.size() + failures.size() == answers) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    /** The single loaded ad, with the SDK's listeners on it. */
    public INativeAd ad() {
        // Exactly one ad is required; with zero or several the error shows the failure codes.
        if (loaded.size() != 1) {
            throw new AssertionError("loaded " + loaded.size() + ", failures " + failures);
        }
        INativeAd ad = loaded.get(0);
        // Overlapping names get an "sdk " prefix so tests can check the order against the host
        // callbacks, e.g. completed before sdk completed.
        ad.setImpressionListener(a -> events.add("impression"));
        ad.setOnAdDismissedListener(a -> events.add("sdk dismissed"));
        ad.setOnAdRewardedListener(a -> events.add("sdk rewarded"));
        ad.setOnAdCompletedListener(a -> events.add("sdk completed"));
        return ad;
    }

    /**
     * Advances the main looper's clock by millis and runs what falls due; idle(0) runs only tasks
     * already due.
     */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Override
    public void onAdapterLoaded(INativeAd ad) {
        loaded.add(ad);
    }

    @Override
    public void onAdapterLoaded(List<INativeAd> ads) {
        loaded.addAll(ads);
    }

    /**
     * Ads handed back for the pool count as loaded too, so load's wait ends on them as well.
     */
    @Override
    public void onAdapterLoadedAddPool(List<INativeAd> ads) {
        loaded.addAll(ads);
    }

    @Override
    public void onAdapterFailed(List<INativeAd> ads, String errorCode, String errorMsg, String testAdFlag) {
        failures.add(errorCode);
    }

    @Override
    public void onAdDisplayed() {
        events.add("displayed");
    }

    @Override
    public void onAdStarted() {
        events.add("started");
    }

    @Override
    public void onAdCompleted() {
        events.add("completed");
    }

    @Override
    public void onAdRewarded() {
        events.add("rewarded");
    }

    @Override
    public void onAdDismissed() {
        events.add("dismissed");
    }

    @Override
    public void onAdShowError(String error) {
        events.add("show error");
    }
}
