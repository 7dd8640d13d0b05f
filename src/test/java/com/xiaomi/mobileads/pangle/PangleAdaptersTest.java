/*
 * Tests the ad adapters in this package against the AdStubs fake SDK. Each test sets AdStubs.fill
 * to choose between fill and no fill, loads an adapter through an AdProbe, then reads the failure
 * codes, events or loaded ads the probe has gathered. Showing an ad means passing an Activity, or
 * a view for the banner, to registerViewForInteraction. AdProbe.idle(0) is called before events
 * are read where the callbacks arrive later. The configuration test needs the app key in the
 * manifest meta-data before the network starts.
 */
package com.xiaomi.mobileads.pangle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miui.global.packageinstaller.R;
import com.xiaomi.miglobaladsdk.bannerad.BannerAdSize;
import com.xiaomi.miglobaladsdk.internal.util.AppContext;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.mobileads.AdProbe;
import com.xiaomi.mobileads.Templates;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import adstubs.AdStubs;

@RunWith(RobolectricTestRunner.class)
public class PangleAdaptersTest {
    /**
     * JUnit builds a new test instance for each method, so every test gets its own probe and a
     * freshly set-up Activity.
     */
    private final AdProbe probe = new AdProbe();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * AdStubs.fill is static and shared by all tests, so it goes back to false here; otherwise a
     * test that expects no fill would see one left on by an earlier test.
     */
    @After
    public void tearDown() {
        AdStubs.fill = false;
    }

    @Test
    public void initializeNetworkNeedsTheAppKey() {
        Application app = RuntimeEnvironment.getApplication();
        // The application context is set before initializeNetwork is called.
        AppContext.set(app);
        PangleAdapterConfiguration configuration = new PangleAdapterConfiguration();
        // Without the APP_KEY meta-data entry the network is not started.
        configuration.initializeNetwork(app, null);
        assertFalse(AdStubs.initialized.contains("pangle"));

        Bundle metaData = new Bundle();
        metaData.putString("com.xiaomi.mobileads.pangle.APP_KEY", "8000000");
        // Robolectric's shadow package manager puts the meta-data into the app's own package info,
        // where the second initializeNetwork call finds the key.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;
        configuration.initializeNetwork(app, null);
        assertTrue(AdStubs.initialized.contains("pangle"));
        // The adapter map sends the "pg" type name to the native adapter class.
        assertEquals(PangleNativeAdapter.class.getName(), configuration.getAdapterMap().get("pg"));
    }

    @Test
    public void noFillAndNonPersonalizedRequestsFail() {
        // Fill is still false here, so each of these four loads fails with code "3".
        probe.load(new PangleNativeAdapter(), probe.extras("980"));
        probe.load(new PangleInterstitialAdapter(), probe.extras("980"));
        probe.load(new PangleRewardedVideoAdapter(), probe.extras("980"));
        probe.load(new PangleAppOpenAdAdapter(), probe.extras("980"));
        Map<String, Object> nonPersonalized = probe.extras("980");
        nonPersonalized.put("is_non_personalized_ad", true);
        // Fill is turned on before the last load, so its failure, "10016", comes from the
        // non-personalized flag and not from a lack of fill.
        AdStubs.fill = true;
        probe.load(new PangleInterstitialAdapter(), nonPersonalized);
        assertEquals(Arrays.asList("3", "3", "3", "3", "10016"), probe.failures);
    }

    @Test
    public void interstitialShowsOnTheActivity() {
        AdStubs.fill = true;
        probe.load(new PangleInterstitialAdapter(), probe.extras("980"));
        INativeAd ad = probe.ad();
        // A plain View is refused, because the interstitial only shows on an Activity.
        assertFalse(ad.registerViewForInteraction(new View(activity)));
        assertTrue(ad.registerViewForInteraction(activity));
        AdProbe.idle(0);
        // Each dismissal is reported twice, once plainly and once with the "sdk" prefix, and the
        // "sdk" entry comes second.
        assertEquals(Arrays.asList("displayed", "impression", "dismissed", "sdk dismissed"), probe.events);
    }

    @Test
    public void rewardedVideoRewardsBeforeItIsDismissed() {
        AdStubs.fill = true;
        probe.load(new PangleRewardedVideoAdapter(), probe.extras("980"));
        assertTrue(probe.ad().registerViewForInteraction(activity));
        AdProbe.idle(0);
        // Both reward events come before either dismissal, and each plain event comes before its
        // "sdk" twin.
        assertEquals(Arrays.asList("started", "impression", "completed", "rewarded", "sdk completed",
                "sdk rewarded", "dismissed", "sdk dismissed"), probe.events);
    }

    @Test
    public void appOpenShowsOnTheActivity() {
        AdStubs.fill = true;
        probe.load(new PangleAppOpenAdAdapter(), probe.extras("980"));
        assertTrue(probe.ad().registerViewForInteraction(activity));
        // Here the events are checked without AdProbe.idle(0) and are already recorded.
        assertEquals(Arrays.asList("impression", "dismissed"), probe.events);
    }

    @Test
    public void bannerIsShownOnceItIsOnScreen() {
        AdStubs.fill = true;
        Map<String, Object> extras = probe.extras("980");
        // The banner is asked for at one size, 320 by 50.
        extras.put("banner_ad_sizes", Collections.singletonList(new BannerAdSize(320, 50)));
        probe.load(new PangleBannerAdapter(), extras);
        INativeAd ad = probe.ad();
        FrameLayout container = new FrameLayout(activity);
        // Registering a detached container succeeds but records nothing, because the impression
        // waits until the view is on screen.
        assertTrue(ad.registerViewForInteraction(container));
        assertTrue(probe.events.isEmpty());
        // Attaching the container to the Activity fires the single impression.
        activity.setContentView(container);
        assertEquals(Collections.singletonList("impression"), probe.events);

        // After unregisterView the same ad counts as expired.
        ad.unregisterView();
        assertTrue(ad.hasExpired());
    }

    @Test
    public void rendererFillsTheStyleTemplate() {
        AdStubs.fill = true;
        probe.load(new PangleNativeAdapter(), probe.extras("980"));
        INativeAd ad = probe.ad();
        PangleAdRenderer renderer = new PangleAdRenderer();
        assertTrue(renderer.supports(ad));

        View view = renderer.createAdView(activity, Templates.binder());
        // The ad is bound into the view made from the shared template, and its title and stub body
        // are checked after idling, along with exactly one impression.
        renderer.renderAdView(view, ad, Collections.emptyMap());
        AdProbe.idle(0);
        assertEquals(ad.getAdTitle(), ((TextView) view.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Stub body", ((TextView) view.findViewById(R.id.tv_body)).getText().toString());
        assertEquals(Collections.singletonList("impression"), probe.events);
    }
}
