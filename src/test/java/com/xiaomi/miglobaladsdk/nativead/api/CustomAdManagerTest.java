/*
 * Tests CustomAdManager and NativeAdManagerInternal end to end against the fake "fk" network.
 * Before each test, initSdk starts a mock server with four placements, and after each test the
 * server is shut down. The load helper registers a listener, calls loadAd, and waits for the first
 * outcome. Tests check the ad that is handed out, the failure codes, the analytics events recorded
 * by AnalyticsUtilHelper, and the paged AdView of a carousel placement.
 */
package com.xiaomi.miglobaladsdk.nativead.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;

import com.xiaomi.miglobaladsdk.FakeAdapter;
import com.xiaomi.miglobaladsdk.MiAdManager;
import com.xiaomi.miglobaladsdk.SdkTestSupport;
import com.xiaomi.miglobaladsdk.internal.cloudconfig.DspConfigManager;
import com.xiaomi.miglobaladsdk.internal.cloudconfig.StyleLoader;
import com.xiaomi.miglobaladsdk.internal.manager.NativeAdManagerInternal;
import com.xiaomi.miglobaladsdk.nativead.view.AdView;
import com.xiaomi.miglobaladsdk.nativead.view.BannerViewPager;
import com.zeus.gmc.sdk.mobileads.msa.analytics.AnalyticsUtilHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class CustomAdManagerTest {
    /**
     * Set in initSdk and shut down in stopServer, so each test gets its own server.
     */
    private MockWebServer server;
    private Application app;

    /** Placements: "fk.ok" with the fake network, "fk.fail" whose network has no fill, "zz" with no adapter. */
    @Before
    public void initSdk() throws Exception {
        // Only "fk" is passed as a known network, so "zz" has no adapter. The third field of
        // "fk:2:fail_pid" is a placement id that the fake network answers with no fill. The
        // replace call adds carousel, impSize 2 and reqSize 2 to the fk.carousel placement only.
        server = SdkTestSupport.initSdk(SdkTestSupport.dspApp("fk.ok,d1,false,fk:2", "fk.fail,d2,false,fk:2:fail_pid",
                "zz,d3,false,zz:1", "fk.carousel,d4,false,fk:2").replace("\"tagId\":\"fk.carousel\",",
                "\"tagId\":\"fk.carousel\",\"carousel\":true,\"impSize\":2,\"reqSize\":2,"), "fk");
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /**
     * Returns the whole list and not just the first entry. Comparing its toString to "[loaded]"
     * also shows that no other outcome had arrived by the time the wait ended.
     */
    static List<String> load(CustomAdManager manager) throws Exception {
        final List<String> results = new ArrayList<>();
        manager.setNativeAdManagerListener(new CustomAdManager.CustomAdManagerListener() {
            @Override
            public void adLoaded() {
                results.add("loaded");
            }

            @Override
            public void adFailedToLoad(int code) {
                results.add("failed " + code);
            }

            @Override
            public void adImpression(ICustomAd ad) {
            }

            @Override
            public void adClicked(ICustomAd ad) {
            }

            @Override
            public void adDisliked(ICustomAd ad, int code) {
            }
        });
        manager.loadAd("k");
        // Waits only until the first outcome arrives; later callbacks can still be appended.
        SdkTestSupport.await(() -> !results.isEmpty());
        return results;
    }

    /** Whether the event was reported for the placement (other tests report for other tags). */
    private static boolean tracked(String event, String tagId) {
        // Events are filtered by both the "e" name and tagId, because the tracked list also holds
        // events from other tests and other placements.
        for (AnalyticsUtilHelper.Tracked t : AnalyticsUtilHelper.getInstance(null).getTracked()) {
            if (event.equals(t.params.get("e")) && tagId.equals(t.params.get("tagId"))) {
                return true;
            }
        }
        return false;
    }

    /** S4: a placement with a working network loads, hands out its ad and reports the load. */
    @Test
    public void loadAdThroughTheFakeNetwork() throws Exception {
        CustomAdManager manager = new CustomAdManager(app, "fk.ok", true, "k");
        assertEquals("[loaded]", load(manager).toString());
        INativeAd ad = manager.getAd();
        assertNotNull(ad);
        assertEquals("fk", ad.getAdTypeName());
        // The fake ad's title begins with the placement id that was loaded, here "fk_pid".
        assertTrue(ad.getAdTitle().startsWith("fk_pid"));
        // Analytics events may be recorded after adLoaded fires, so the test waits for all three
        // instead of checking them at once.
        SdkTestSupport.await(() -> tracked("LOAD_AD", "fk.ok") && tracked("DSP_LOAD", "fk.ok")
                && tracked("LOAD_SUCCESS", "fk.ok"));
        // The load ended in time, so its DSP_LOAD report is not flagged as a timeout.
        assertEquals("false", String.valueOf(AnalyticsUtilHelper.getInstance(null).getTracked().stream().filter(t ->
                "DSP_LOAD".equals(t.params.get("e")) && "fk.ok".equals(t.params.get("tagId")))
                .findFirst().get().params.get("istimeout")));
    }

    /** No fill from the only network, and a network without adapter, end in adFailedToLoad. */
    @Test
    public void failingOrMissingNetworkFailsTheLoad() throws Exception {
        // 10002 marks no fill from the only network.
        assertEquals("[failed 10002]", load(new CustomAdManager(app, "fk.fail", true, "k")).toString());
        // 10005 marks a load in which no network request was issued, here because zz has no
        // adapter.
        assertEquals("[failed 10005]", load(new CustomAdManager(app, "zz", true, "k")).toString());
    }

    /** A carousel placement's view is an AdView paging through the loaded ads. */
    @Test
    public void carouselPlacementGivesAPagedAdView() throws Exception {
        // The carousel placement needs a style on template 2.1 before its AdView can be built.
        MiAdManager.setDefaultStyleConfig("{\"styleList\":[{\"tagid\":\"fk.carousel\",\"tid\":\"2.1\",\"sid\":\"s\",\"styleInfo\":{}}]}");
        StyleLoader.getInstance().load();
        // The carousel flag arrives with the placement config, so the test waits for it before
        // building the manager.
        SdkTestSupport.await(() -> DspConfigManager.getInstance().isCarousel("fk.carousel"));
        NativeAdManagerInternal manager = new NativeAdManagerInternal(app, "fk.carousel");
        // Registers the fake network's renderer so the loaded ads can be drawn into the pager.
        manager.registerRenderer(new FakeAdapter.FakeRenderer());
        final boolean[] loaded = {false};
        manager.setAdListener(new NativeAdManager.NativeAdManagerListener() {
            @Override
            public void adLoaded() {
                loaded[0] = true;
            }

            @Override
            public void adFailedToLoad(int code) {
            }

            @Override
            public void adImpression(INativeAd ad) {
            }

            @Override
            public void adClicked(INativeAd ad) {
            }

            @Override
            public void adDisliked(INativeAd ad, int code) {
            }
        });
        // Asking for two native ads matches the placement's reqSize of 2, which the two pager
        // pages below rely on.
        manager.setLoadConfig(new LoadConfigBean.Builder().setNativeAdSize(2).build());
        manager.requestAd(false);
        SdkTestSupport.await(() -> loaded[0]);
        AdView view = manager.getAdView();
        assertNotNull(view);
        assertEquals(2, view.getNativeAds().size());
        BannerViewPager pager = view.findViewById(com.xiaomi.miglobaladsdk.R.id.vp);
        assertEquals(2, pager.getAdapter().getCount());
        // The pager still moves on by itself after leaving the window and coming back, as in a list.
        ViewGroup root = Robolectric.buildActivity(Activity.class).setup().get().findViewById(android.R.id.content);
        // Adding, removing and adding the view again mimics a list recycling it. Idling the main
        // looper for 60 seconds then lets the auto-advance timer move the pager from page 0 to
        // page 1.
        root.addView(view);
        root.removeView(view);
        root.addView(view);
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(1, pager.getCurrentItem());
        // Each rendered ad reports under its placement's dcid.
        SdkTestSupport.await(() -> AnalyticsUtilHelper.getInstance(null).getTracked().stream().anyMatch(t ->
                "RENDER_FINISH".equals(t.params.get("e")) && "d4".equals(t.params.get("dcid"))));
    }
}
