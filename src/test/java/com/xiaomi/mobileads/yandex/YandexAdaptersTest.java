/*
 * Tests the adapters, renderers and bid adapter in this package against the AdStubs fake SDK. Each
 * test sets AdStubs.fill, loads an adapter through an AdProbe, then shows or renders the ad and
 * checks the failure codes, events, loaded ads or view tree the probe and the renderer leave
 * behind. Network start-up and most show callbacks are checked only after AdProbe.idle(0). The
 * layout test reads RelativeLayout rules to check where the three disclosure texts sit.
 */
package com.xiaomi.mobileads.yandex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.global.packageinstaller.R;
import com.xiaomi.miglobaladsdk.bid.bean.BidTokenBean;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.streamad.NativeViewBinder;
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
public class YandexAdaptersTest {
    private final AdProbe probe = new AdProbe();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * AdStubs.fill is static, so it is reset after every test so that the no-fill tests start
     * without fill.
     */
    @After
    public void tearDown() {
        AdStubs.fill = false;
    }

    @Test
    public void initializeNetworkStartsTheSdkOnTheMainLooper() {
        YandexAdapterConfiguration configuration = new YandexAdapterConfiguration();
        configuration.initializeNetwork(RuntimeEnvironment.getApplication(), null);
        // The SDK start is checked only after AdProbe.idle(0), which matches the claim in the test
        // name that it starts on the main looper.
        AdProbe.idle(0);
        assertTrue(AdStubs.initialized.contains("yandex"));
        // The adapter map sends the "ydo" type name to the app-open adapter.
        assertEquals(YandexAppOpenAdAdapter.class.getName(), configuration.getAdapterMap().get("ydo"));
    }

    @Test
    public void noFillIsReportedWithTheNetworkCode() {
        probe.load(new YandexNativeAdapter(), probe.extras("R-M-1"));
        probe.load(new YandexInterstitialAdapter(), probe.extras("R-M-1"));
        probe.load(new YandexRewardedVideoAdapter(), probe.extras("R-M-1"));
        probe.load(new YandexAppOpenAdAdapter(), probe.extras("R-M-1"));
        // With fill off, every one of the four ad formats reports the same code, "3".
        assertEquals(Arrays.asList("3", "3", "3", "3"), probe.failures);
    }

    @Test
    public void interstitialShowsOnTheActivity() {
        AdStubs.fill = true;
        probe.load(new YandexInterstitialAdapter(), probe.extras("R-M-1"));
        INativeAd ad = probe.ad();
        // The loaded interstitial reports its type name as "ydi".
        assertEquals("ydi", ad.getAdTypeName());
        assertTrue(ad.registerViewForInteraction(activity));
        AdProbe.idle(0);
        // Each dismissal shows up twice: first plainly, then with the "sdk" prefix.
        assertEquals(Arrays.asList("displayed", "impression", "dismissed", "sdk dismissed"), probe.events);
    }

    @Test
    public void rewardedVideoRewardsBeforeItIsDismissed() {
        AdStubs.fill = true;
        probe.load(new YandexRewardedVideoAdapter(), probe.extras("R-M-1"));
        assertTrue(probe.ad().registerViewForInteraction(activity));
        AdProbe.idle(0);
        // This check only needs these two events to be present, unlike an exact list. The event
        // list is passed as the message so that a failure shows what arrived.
        assertTrue(probe.events.toString(), probe.events.containsAll(Arrays.asList("impression", "rewarded")));
        // indexOf returns -1 for a missing entry, so this also fails if "rewarded" is present but
        // "dismissed" never arrives.
        assertTrue(probe.events.indexOf("rewarded") < probe.events.indexOf("dismissed"));
    }

    @Test
    public void appOpenShowsOnceAndNotOnAFinishedActivity() {
        AdStubs.fill = true;
        probe.load(new YandexAppOpenAdAdapter(), probe.extras("R-M-1"));
        INativeAd ad = probe.ad();
        // Once finish() is called, registerViewForInteraction refuses the Activity.
        activity.finish();
        assertFalse(ad.registerViewForInteraction(activity));
        Activity live = Robolectric.buildActivity(Activity.class).setup().get();
        // The refused attempt does not use up the ad, and it still shows on a live Activity.
        assertTrue(ad.registerViewForInteraction(live));
        AdProbe.idle(0);
        assertTrue(probe.events.toString(), probe.events.contains("impression"));
    }

    @Test
    public void bulkLoadHandsBackTheRequestedCount() {
        AdStubs.fill = true;
        Map<String, Object> extras = probe.extras("R-M-1");
        // Asks one load for three ads at once, and all three reach the probe's loaded list.
        extras.put("load_size", 3);
        probe.load(new YandexNativeAdapter(), extras);
        assertEquals(3, probe.loaded.size());
        assertTrue(probe.loaded.get(0).getAdTitle().startsWith("Stub title "));
    }

    @Test
    public void rendererBindsTheAdIntoTheStyleTemplate() {
        AdStubs.fill = true;
        probe.load(new YandexNativeAdapter(), probe.extras("R-M-1"));
        INativeAd ad = probe.ad();
        YandexAdRenderer renderer = new YandexAdRenderer();
        assertTrue(renderer.supports(ad));

        View view = renderer.createAdView(activity, Templates.binder());
        renderer.renderAdView(view, ad, Collections.emptyMap());
        AdProbe.idle(0);
        assertEquals(ad.getAdTitle(), ((TextView) view.findViewById(R.id.tv_title)).getText().toString());
        // The call-to-action button shows the stub's "Install" text.
        assertEquals("Install", ((TextView) view.findViewById(R.id.bt_cta)).getText().toString());
        assertEquals(Collections.singletonList("impression"), probe.events);
    }

    @Test
    public void rendererPlacesWarningDomainAndAgeSideBySide() {
        AdStubs.fill = true;
        probe.load(new YandexNativeAdapter(), probe.extras("R-M-1"));
        YandexAdRenderer renderer = new YandexAdRenderer();
        // This binder names the parent and the container explicitly, instead of using the shared
        // template binder, so that the renderer adds its disclosure texts inside yd_container.
        View view = renderer.createAdView(activity, new NativeViewBinder.Builder(R.layout.style_native_ad_template_sdk)
                .parentId(R.id.ll_adView).ydAdContainer(R.id.yd_container).build());
        renderer.renderAdView(view, probe.ad(), Collections.emptyMap());
        AdProbe.idle(0);
        // The first child of the container is the group that holds the texts, in the order
        // warning, age, domain.
        ViewGroup texts = (ViewGroup) ((ViewGroup) view.findViewById(R.id.yd_container)).getChildAt(0);
        View warning = texts.getChildAt(0);
        View age = texts.getChildAt(1);
        View domain = texts.getChildAt(2);
        // The rules place warning to the left of domain and domain to the left of age, so from
        // left to right they read warning, domain, age.
        assertSame(domain, texts.findViewById(leftOf(warning)));
        assertSame(age, texts.findViewById(leftOf(domain)));
    }

    /**
     * Returns the id of the view that the given view is placed LEFT_OF. RelativeLayout keeps 0
     * there when there is no such rule, so a missing rule makes findViewById fail to match.
     */
    private static int leftOf(View view) {
        return ((RelativeLayout.LayoutParams) view.getLayoutParams()).getRules()[RelativeLayout.LEFT_OF];
    }

    @Test
    public void bidTokenComesBackOrIsEmpty() {
        BidTokenBean bean = new BidTokenBean();
        bean.dspName = "ydi_1";
        bean.mediationVersion = "5.4.4.0";
        YandexBidAdapter bidAdapter = new YandexBidAdapter();
        // With fill off, no token is returned and the result is the empty string.
        assertEquals("", bidAdapter.getBiddingToken(RuntimeEnvironment.getApplication(), bean));

        AdStubs.fill = true;
        // The "ydi" prefix of the dsp name chooses the interstitial token.
        assertEquals("stub-token-interstitial", bidAdapter.getBiddingToken(RuntimeEnvironment.getApplication(), bean));
        bean.dspName = "unknown_1";
        // A dsp name with an unknown prefix gives the empty string even when fill is on.
        assertEquals("", bidAdapter.getBiddingToken(RuntimeEnvironment.getApplication(), bean));
    }

    @Test
    public void openAdRendererFillsTheStyleTemplate() {
        AdStubs.fill = true;
        probe.load(new YandexNativeAdapter(), probe.extras("R-M-1"));
        INativeAd ad = probe.ad();
        YandexOpenAdRenderer renderer = new YandexOpenAdRenderer();
        // The open-ad renderer also accepts an ad loaded by the native adapter.
        assertTrue(renderer.supports(ad));

        View view = renderer.createAdView(activity, Templates.binder());
        renderer.renderAdView(view, ad, Collections.emptyMap());
        AdProbe.idle(0);
        assertEquals(ad.getAdTitle(), ((TextView) view.findViewById(R.id.tv_title)).getText().toString());
    }
}
