/*
 * Runs each AdMob adapter through an AdProbe and checks what the host and the SDK hear: failure
 * codes, the order of lifecycle events, where a banner view goes and when it expires, and how the
 * two renderers fill the shared style template. AdStubs.fill decides whether a request fills;
 * filling tests set it and tearDown clears it, since it is static. setUp builds a started
 * Activity, which the show and render calls take.
 */
package com.xiaomi.mobileads.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.miui.global.packageinstaller.R;
import com.xiaomi.miglobaladsdk.bannerad.BannerAdSize;
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.mobileads.AdProbe;
import com.xiaomi.mobileads.Templates;

import org.junit.After;
import org.junit.Before;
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
public class AdmobAdaptersTest {
    /**
     * The probe's lists are compared whole, so any extra event fails a test.
     */
    private final AdProbe probe = new AdProbe();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        AdStubs.fill = false;
    }

    @Test
    public void initializeNetworkStartsTheSdkAndDeclaresTheAdapters() {
        AdmobAdapterConfiguration configuration = new AdmobAdapterConfiguration();
        // initializeNetwork takes effect at once: AdStubs.initialized already holds admob on the
        // next line.
        configuration.initializeNetwork(RuntimeEnvironment.getApplication(), null);
        assertTrue(AdStubs.initialized.contains("admob"));
        assertEquals(AdmobNativeAdapter.class.getName(), configuration.getAdapterMap().get("abnb"));
        assertEquals(AdmobAppOpenAdapter.class.getName(), configuration.getAdapterMap().get("abo"));
    }

    @Test
    public void noFillIsReportedWithTheNetworkCode() {
        // fill is false, so all four requests must fail with the same code 3; load waits for each
        // failure before the next request starts.
        probe.load(new AdmobInterstitialAdapter(), probe.extras("unit"));
        probe.load(new AdmobRewardedVideoAdapter(), probe.extras("unit"));
        probe.load(new AdmobAppOpenAdapter(), probe.extras("unit"));
        probe.load(new AdmobNativeAdapter(), probe.extras("unit"));
        assertEquals(Arrays.asList("3", "3", "3", "3"), probe.failures);
    }

    @Test
    public void interstitialShowsAndReportsOneImpression() {
        AdStubs.fill = true;
        probe.load(new AdmobInterstitialAdapter(), probe.extras("unit"));
        INativeAd ad = probe.ad();
        assertEquals("abi", ad.getAdTypeName());
        // A plain View is refused with false; the Activity below is accepted.
        assertFalse(ad.registerViewForInteraction(new View(activity)));

        assertTrue(ad.registerViewForInteraction(activity));
        // Idling a full second makes any delayed callback due before the events are compared.
        AdProbe.idle(1000);
        // the paid event reports the impression at once; the delayed one is dropped
        assertEquals(Arrays.asList("displayed", "impression", "dismissed", "sdk dismissed"), probe.events);
    }

    @Test
    public void rewardedVideoRewardsBeforeItIsDismissed() {
        AdStubs.fill = true;
        probe.load(new AdmobRewardedVideoAdapter(), probe.extras("unit"));
        assertTrue(probe.ad().registerViewForInteraction(activity));
        AdProbe.idle(1000);
        // The host's completed and rewarded come before the SDK's, and dismissal comes last, so
        // the reward is heard before the close.
        assertEquals(Arrays.asList("impression", "completed", "rewarded", "sdk completed", "sdk rewarded",
                "dismissed", "sdk dismissed"), probe.events);
    }

    @Test
    public void appOpenShowsThroughThePrefetcher() {
        AdStubs.fill = true;
        probe.load(new AdmobAppOpenAdapter(), probe.extras("unit"));
        INativeAd ad = probe.ad();
        assertTrue(ad.registerViewForInteraction(activity));
        AdProbe.idle(1000);
        assertEquals(Arrays.asList("impression", "dismissed", "sdk dismissed"), probe.events);
        // after unregisterView the ad can no longer be shown
        ad.unregisterView();
        // After unregisterView, registering the same ad again must return false.
        assertFalse(ad.registerViewForInteraction(activity));
    }

    @Test
    public void bannerGoesIntoTheContainerAndExpiresOnUnregister() {
        AdStubs.fill = true;
        Map<String, Object> extras = probe.extras("unit");
        extras.put("banner_ad_sizes", Collections.singletonList(new BannerAdSize(320, 50)));
        probe.load(new AdmobBannerAdapter(), extras);
        INativeAd ad = probe.ad();
        ((BaseNativeAd) ad).setCacheTime(new AdmobBannerAdapter().getDefaultCacheTime());
        FrameLayout container = new FrameLayout(activity);
        assertTrue(ad.registerViewForInteraction(container));
        // On register the banner's AdView becomes the container's first child.
        assertTrue(container.getChildAt(0) instanceof AdView);
        assertFalse(ad.hasExpired());

        ad.unregisterView();
        assertEquals(0, container.getChildCount());
        // hasExpired turns true right after unregisterView, even though the cache time was just
        // set.
        assertTrue(ad.hasExpired());
    }

    @Test
    public void bannerWithoutSizesFails() {
        // fill stays false here, so only the failure count is checked, not its code.
        probe.load(new AdmobBannerAdapter(), probe.extras("unit"));
        assertEquals(1, probe.failures.size());
    }

    @Test
    public void bannerWithoutSizesFailsAfterALoadWithSizes() {
        AdStubs.fill = true;
        AdmobBannerAdapter adapter = new AdmobBannerAdapter();
        Map<String, Object> extras = probe.extras("unit");
        extras.put("banner_ad_sizes", Collections.singletonList(new BannerAdSize(320, 50)));
        probe.load(adapter, extras);
        // The same adapter, loaded again without banner_ad_sizes, must fail with 10009 rather than
        // reuse the sizes of the first load.
        probe.load(adapter, probe.extras("unit"));
        assertEquals(1, probe.loaded.size());
        assertEquals(Collections.singletonList("10009"), probe.failures);
    }

    @Test
    public void badExtrasFailBeforeAnyRequest() {
        AdStubs.fill = true;
        // Null extras and an empty placement id both fail with 10009 even though fill is on; load
        // still returns because the failure arrives as an answer.
        probe.load(new AdmobInterstitialAdapter(), null);
        probe.load(new AdmobRewardedVideoAdapter(), Collections.singletonMap("placementid", ""));
        assertEquals(Arrays.asList("10009", "10009"), probe.failures);
    }

    @Test
    public void testModeAsksForTheNetworksTestUnits() {
        Map<String, Object> extras = probe.extras("ca-app-pub-1/2");
        // Without isTest the placement from extras is passed on unchanged.
        probe.load(new AdmobInterstitialAdapter(), extras);
        assertEquals("ca-app-pub-1/2", AdStubs.lastPlacement);

        extras.put("isTest", true);
        // The same extras with isTest true switch to a fixed test unit per ad format: interstitial
        // and rewarded each get their own.
        probe.load(new AdmobInterstitialAdapter(), extras);
        assertEquals("ca-app-pub-3940256099942544/1033173712", AdStubs.lastPlacement);
        probe.load(new AdmobRewardedVideoAdapter(), extras);
        assertEquals("ca-app-pub-3940256099942544/5224354917", AdStubs.lastPlacement);
        // fill is off, so none of these loads returns an ad; only the placement asked for is
        // checked.
        assertTrue(probe.loaded.isEmpty());
    }

    @Test
    public void rendererFillsTheStyleTemplateAndRecordsTheImpression() {
        AdStubs.fill = true;
        probe.load(new AdmobNativeAdapter(), probe.extras("unit"));
        INativeAd ad = probe.ad();
        AdmobAdRenderer renderer = new AdmobAdRenderer();
        assertTrue(renderer.supports(ad));

        // createAdView inflates the template from Templates.binder; renderAdView then fills it
        // from the loaded ad.
        View view = renderer.createAdView(activity, Templates.binder());
        renderer.renderAdView(view, ad, Collections.emptyMap());
        // idle(0) runs the posted work, so the texts and the impression are read after it.
        AdProbe.idle(0);
        assertEquals(ad.getAdTitle(), ((TextView) view.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Install", ((TextView) view.findViewById(R.id.bt_cta)).getText().toString());
        // the template's ad moved into AdMob's NativeAdView
        assertSame(view.findViewById(R.id.ll_adView).getParent(), ((ViewGroup) view).getChildAt(0));
        assertTrue(((ViewGroup) view).getChildAt(0) instanceof NativeAdView);
        // Rendering alone records exactly one impression, with no displayed or dismissed event.
        assertEquals(Collections.singletonList("impression"), probe.events);
    }

    @Test
    public void openAdRendererFillsTheStyleTemplate() {
        AdStubs.fill = true;
        probe.load(new AdmobNativeAdapter(), probe.extras("unit"));
        INativeAd ad = probe.ad();
        AdmobOpenAdRenderer renderer = new AdmobOpenAdRenderer();
        assertTrue(renderer.supports(ad));

        View view = renderer.createAdView(activity, Templates.binder());
        renderer.renderAdView(view, ad, Collections.emptyMap());
        AdProbe.idle(0);
        // Only the title is checked for the open-ad renderer.
        assertEquals(ad.getAdTitle(), ((TextView) view.findViewById(R.id.tv_title)).getText().toString());
    }
}
