/*
 * Runs the Facebook adapters through an AdProbe and checks network start-up against the
 * personal-ad consent, failure codes, event order for interstitial and rewarded video, the banner
 * sizes accepted, and how the two renderers fill the style template. AdStubs.fill decides filling
 * and is reset after each test. The Activity, built per test instance, is the view parent for
 * shows and templates.
 */
package com.xiaomi.mobileads.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.ads.AdView;
import com.miui.global.packageinstaller.R;
import com.xiaomi.miglobaladsdk.bannerad.BannerAdSize;
import com.xiaomi.miglobaladsdk.internal.util.AppContext;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.mobileads.AdProbe;
import com.xiaomi.mobileads.Templates;
import com.xiaomi.utils.Commons;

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
public class FacebookAdaptersTest {
    private final AdProbe probe = new AdProbe();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void tearDown() {
        AdStubs.fill = false;
    }

    @Test
    public void initializeNetworkWaitsForConsent() {
        // The application context is registered and consent turned off before the first
        // initializeNetwork call.
        AppContext.set(RuntimeEnvironment.getApplication());
        Commons.setPersonalAd(RuntimeEnvironment.getApplication(), false);
        // facebook is removed first because AdStubs.initialized is static and an earlier test may
        // have started it, which would fail the assertFalse below.
        AdStubs.initialized.remove("facebook");
        FacebookAdapterConfiguration configuration = new FacebookAdapterConfiguration();
        configuration.initializeNetwork(RuntimeEnvironment.getApplication(), null);
        // With consent off, initializeNetwork must not start the network.
        assertFalse(AdStubs.initialized.contains("facebook"));

        Commons.setPersonalAd(RuntimeEnvironment.getApplication(), true);
        // The same configuration, called again after consent is turned on, now starts it: an
        // earlier refusal does not block a later call.
        configuration.initializeNetwork(RuntimeEnvironment.getApplication(), null);
        assertTrue(AdStubs.initialized.contains("facebook"));
        assertEquals(FacebookNativeAdapter.class.getName(), configuration.getAdapterMap().get("fbnb"));
    }

    @Test
    public void noFillAndNonPersonalizedRequestsFail() {
        probe.load(new FacebookNativeAdapter(), probe.extras("p"));
        probe.load(new FacebookInterstitialAdapter(), probe.extras("p"));
        probe.load(new FacebookRewardedVideoAdapter(), probe.extras("p"));
        Map<String, Object> nonPersonalized = probe.extras("p");
        // fill is turned on only after the three no-fill loads, so the fourth load fails on the
        // non-personalized flag alone, with 10016.
        nonPersonalized.put("is_non_personalized_ad", true);
        AdStubs.fill = true;
        probe.load(new FacebookNativeAdapter(), nonPersonalized);
        assertEquals(Arrays.asList("3", "3", "3", "10016"), probe.failures);
    }

    @Test
    public void interstitialShowsOnRegister() {
        AdStubs.fill = true;
        probe.load(new FacebookInterstitialAdapter(), probe.extras("p"));
        assertTrue(probe.ad().registerViewForInteraction(new View(activity)));
        AdProbe.idle(0);
        // The interstitial reports displayed before impression, then the host's and the SDK's
        // dismissals.
        assertEquals(Arrays.asList("displayed", "impression", "dismissed", "sdk dismissed"), probe.events);
    }

    @Test
    public void rewardedVideoCompletesAndRewards() {
        AdStubs.fill = true;
        probe.load(new FacebookRewardedVideoAdapter(), probe.extras("p"));
        assertTrue(probe.ad().registerViewForInteraction(new View(activity)));
        AdProbe.idle(0);
        // Rewarded video adds started first; the reward follows completion, and both come before
        // dismissal.
        assertEquals(Arrays.asList("started", "impression", "completed", "rewarded", "sdk completed",
                "sdk rewarded", "dismissed", "sdk dismissed"), probe.events);
    }

    @Test
    public void bannerAcceptsOnlyKnownHeights() {
        AdStubs.fill = true;
        Map<String, Object> extras = probe.extras("p");
        // A 320x60 request is refused with 20004; 320x50 on the same extras then loads.
        extras.put("banner_ad_sizes", Collections.singletonList(new BannerAdSize(320, 60)));
        probe.load(new FacebookBannerAdapter(), extras);
        assertEquals(Collections.singletonList("20004"), probe.failures);

        extras.put("banner_ad_sizes", Collections.singletonList(new BannerAdSize(320, 50)));
        probe.load(new FacebookBannerAdapter(), extras);
        FrameLayout container = new FrameLayout(activity);
        // probe.ad() works here because the refused request added no ad, so exactly one is loaded.
        assertTrue(probe.ad().registerViewForInteraction(container));
        assertTrue(container.getChildAt(0) instanceof AdView);
    }

    @Test
    public void rendererFillsTheStyleTemplateFromANativeAd() {
        AdStubs.fill = true;
        probe.load(new FacebookNativeAdapter(), probe.extras("p"));
        INativeAd ad = probe.ad();
        FacebookAdRenderer renderer = new FacebookAdRenderer();
        assertTrue(renderer.supports(ad));

        View view = renderer.createAdView(activity, Templates.binder());
        renderer.renderAdView(view, ad, Collections.emptyMap());
        AdProbe.idle(0);
        assertEquals(ad.getAdTitle(), ((TextView) view.findViewById(R.id.tv_title)).getText().toString());
        // The body is checked by its exact text, the title against getAdTitle.
        assertEquals("Stub body", ((TextView) view.findViewById(R.id.tv_body)).getText().toString());
        // Rendering records one impression and no other event.
        assertEquals(Collections.singletonList("impression"), probe.events);
    }

    @Test
    public void openAdRendererFillsTheStyleTemplate() {
        AdStubs.fill = true;
        probe.load(new FacebookNativeAdapter(), probe.extras("p"));
        INativeAd ad = probe.ad();
        FacebookOpenAdRenderer renderer = new FacebookOpenAdRenderer();
        assertTrue(renderer.supports(ad));

        View view = renderer.createAdView(activity, Templates.binder());
        renderer.renderAdView(view, ad, Collections.emptyMap());
        AdProbe.idle(0);
        // Only the title is checked for the open-ad renderer.
        assertEquals(ad.getAdTitle(), ((TextView) view.findViewById(R.id.tv_title)).getText().toString());
    }
}
