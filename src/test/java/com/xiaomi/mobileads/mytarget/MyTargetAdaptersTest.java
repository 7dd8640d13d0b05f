/*
 * Runs the myTarget adapters through an AdProbe: start-up depending on test mode, failure codes
 * for no fill, bad placements and batch loads, the number of ads in a batch, event order for
 * interstitial and rewarded video, banner placement and sizes, and how the renderers fill the
 * style template. AdStubs.fill decides filling and tearDown resets it. The interstitial test reads
 * the network ad's private listener by reflection so it can play a video to its end.
 */
package com.xiaomi.mobileads.mytarget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miui.global.packageinstaller.R;
import com.my.target.ads.InterstitialAd;
import com.my.target.ads.MyTargetView;
import com.xiaomi.miglobaladsdk.bannerad.BannerAdSize;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.mobileads.AdProbe;
import com.xiaomi.mobileads.Templates;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import adstubs.AdStubs;

@RunWith(RobolectricTestRunner.class)
public class MyTargetAdaptersTest {
    private final AdProbe probe = new AdProbe();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void tearDown() {
        AdStubs.fill = false;
    }

    @Test
    public void initializeNetworkTurnsOnDebugOnlyInTestMode() {
        MyTargetAdapterConfiguration configuration = new MyTargetAdapterConfiguration();
        // An empty map must leave the network unstarted; the same configuration called with isTest
        // true starts it.
        configuration.initializeNetwork(RuntimeEnvironment.getApplication(), new HashMap<>());
        assertTrue(!AdStubs.initialized.contains("mytarget"));
        configuration.initializeNetwork(RuntimeEnvironment.getApplication(),
                new HashMap<>(Collections.singletonMap("isTest", true)));
        assertTrue(AdStubs.initialized.contains("mytarget"));
        assertEquals(MyTargetNativeAdapter.class.getName(), configuration.getAdapterMap().get("mtnb"));
    }

    @Test
    public void noFillIsReported() {
        probe.load(new MyTargetNativeAdapter(), probe.extras("12"));
        probe.load(new MyTargetInterstitialAdapter(), probe.extras("12"));
        probe.load(new MyTargetRewardedVideoAdapter(), probe.extras("12"));
        Map<String, Object> batch = probe.extras("12");
        // load_size 3 makes this a batch request; with fill off it must fail with 10002, unlike
        // the single loads before it.
        batch.put("load_size", 3);
        probe.load(new MyTargetNativeAdapter(), batch);
        assertEquals(4, probe.failures.size());
        // The first code is only checked to contain 3, so extra text around it is allowed.
        assertTrue(probe.failures.get(0), probe.failures.get(0).contains("3"));
        assertEquals("10002", probe.failures.get(3));
    }

    @Test
    public void nonNumericPlacementFailsAtOnce() {
        // abc is not a number, so both adapters must fail with 10009 without an ad arriving.
        probe.load(new MyTargetInterstitialAdapter(), probe.extras("abc"));
        probe.load(new MyTargetRewardedVideoAdapter(), probe.extras("abc"));
        assertEquals(Arrays.asList("10009", "10009"), probe.failures);
    }

    @Test
    public void batchLoadHandsBackEveryAd() {
        AdStubs.fill = true;
        Map<String, Object> batch = probe.extras("12");
        batch.put("load_size", 3);
        // All three ads of the batch must come back, and the third still has a title with the
        // shared prefix.
        batch.put("is_native_banner", true);
        probe.load(new MyTargetNativeAdapter(), batch);
        assertEquals(3, probe.loaded.size());
        assertTrue(probe.loaded.get(2).getAdTitle().startsWith("Stub title "));
    }

    /** Shown on register; a video that plays to its end is still one display and one impression. */
    @Test
    public void interstitialShowsOnRegister() throws Exception {
        AdStubs.fill = true;
        probe.load(new MyTargetInterstitialAdapter(), probe.extras("12"));
        // getAdObject gives the network's InterstitialAd; its private mListener is the listener
        // set on it, and holding it lets the test call onVideoCompleted as the network would.
        InterstitialAd ad = (InterstitialAd) probe.ad().getAdObject();
        Field field = InterstitialAd.class.getDeclaredField("mListener");
        field.setAccessible(true);
        InterstitialAd.InterstitialAdListener listener = (InterstitialAd.InterstitialAdListener) field.get(ad);
        assertTrue(probe.ad().registerViewForInteraction(new View(activity)));
        // Called before idle(0), so the video's callbacks and the show's posted work are compared
        // together.
        listener.onVideoCompleted(ad);
        AdProbe.idle(0);
        assertEquals(Arrays.asList("displayed", "impression", "dismissed", "sdk dismissed"), probe.events);
    }

    @Test
    public void rewardedVideoRewardsOnShow() {
        AdStubs.fill = true;
        probe.load(new MyTargetRewardedVideoAdapter(), probe.extras("12"));
        assertTrue(probe.ad().registerViewForInteraction(new View(activity)));
        AdProbe.idle(0);
        // Only membership and one order are checked, rewarded before dismissed; other events and
        // their order are left free.
        assertTrue(probe.events.toString(), probe.events.containsAll(
                Arrays.asList("impression", "completed", "rewarded", "dismissed")));
        assertTrue(probe.events.indexOf("rewarded") < probe.events.indexOf("dismissed"));
    }

    @Test
    public void bannerGoesIntoTheContainer() {
        AdStubs.fill = true;
        Map<String, Object> extras = probe.extras("12");
        extras.put("banner_ad_sizes", Collections.singletonList(new BannerAdSize(320, 50)));
        probe.load(new MyTargetBannerAdapter(), extras);
        FrameLayout container = new FrameLayout(activity);
        // On register the banner's MyTargetView becomes the container's first child.
        assertTrue(probe.ad().registerViewForInteraction(container));
        assertTrue(container.getChildAt(0) instanceof MyTargetView);
    }

    @Test
    public void bannerWithoutSizesFailsAfterALoadWithSizes() {
        AdStubs.fill = true;
        MyTargetBannerAdapter adapter = new MyTargetBannerAdapter();
        Map<String, Object> extras = probe.extras("12");
        extras.put("banner_ad_sizes", Collections.singletonList(new BannerAdSize(320, 50)));
        probe.load(adapter, extras);
        // As with AdMob, a second load on the same adapter without sizes fails with 10009 instead
        // of reusing the first load's sizes.
        probe.load(adapter, probe.extras("12"));
        assertEquals(1, probe.loaded.size());
        assertEquals(Collections.singletonList("10009"), probe.failures);
    }

    @Test
    public void rendererFillsTheStyleTemplate() {
        AdStubs.fill = true;
        probe.load(new MyTargetNativeAdapter(), probe.extras("12"));
        INativeAd ad = probe.ad();
        MytargetAdRenderer renderer = new MytargetAdRenderer();
        assertTrue(renderer.supports(ad));

        View view = renderer.createAdView(activity, Templates.binder());
        renderer.renderAdView(view, ad, Collections.emptyMap());
        AdProbe.idle(0);
        assertEquals(ad.getAdTitle(), ((TextView) view.findViewById(R.id.tv_title)).getText().toString());
        // Rendering records one impression and nothing else.
        assertEquals(Collections.singletonList("impression"), probe.events);
    }

    @Test
    public void openAdRendererFillsTheStyleTemplate() {
        AdStubs.fill = true;
        probe.load(new MyTargetNativeAdapter(), probe.extras("12"));
        INativeAd ad = probe.ad();
        MytargetOpenAdRenderer renderer = new MytargetOpenAdRenderer();
        assertTrue(renderer.supports(ad));

        View view = renderer.createAdView(activity, Templates.binder());
        renderer.renderAdView(view, ad, Collections.emptyMap());
        AdProbe.idle(0);
        // Only the title is checked for the open-ad renderer.
        assertEquals(ad.getAdTitle(), ((TextView) view.findViewById(R.id.tv_title)).getText().toString());
    }
}
