/*
 * Drives whole ad loads through CustomAdManager against a MockWebServer that serves the SDK's
 * cloud config, with AdStubs.fill switched on so the networks answer with ads. initSdk joins three
 * config answers, keyed "1", "6" and "7", into one body and starts the SDK with it. tearDown turns
 * filling and test mode off and stops the server. Each test makes managers for tags from that DSP
 * list and checks what reaches the adapter or the app: the placement asked for, the ad kind, the
 * number of ads, or the rendered view.
 */
package com.xiaomi.miglobaladsdk.nativead.api;

import static com.xiaomi.miglobaladsdk.nativead.api.CustomAdManagerTest.load;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.miglobaladsdk.R;
import com.xiaomi.miglobaladsdk.SdkTestSupport;
import com.xiaomi.miglobaladsdk.bannerad.BannerAdSize;
import com.xiaomi.miglobaladsdk.internal.cloudconfig.DspConfigManager;
import com.xiaomi.miglobaladsdk.internal.cloudconfig.StyleConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import adstubs.AdStubs;
import okhttp3.mockwebserver.MockWebServer;

/** The network stand-ins, filling, reached through CustomAdManager as the app asks for ads. */
@RunWith(RobolectricTestRunner.class)
public class NetworkAdsTest {
    private MockWebServer server;
    private Application app;

    @Before
    public void initSdk() throws Exception {
        // Each entry is comma-separated and ends in a colon-separated field whose last part is the
        // placement the adapter is asked for; for example ab.live ends in unit-2, which
        // testModeReachesTheAdapter expects to see in AdStubs.lastPlacement.
        String dsp = SdkTestSupport.answer("1", SdkTestSupport.dspApp("ab.test,d1,false,ab:2:unit-1",
                "ab.live,d2,false,ab:2:unit-2", "ab.banner,d3,false,abb:2:unit-3", "fb.banner,d4,false,fbb:2:fb-4",
                "mt.list,d5,false,mt:2:15", "yd.list,d6,false,yd:2:R-M-6", "pg.native,d7,false,pg:2:987"));
        String style = SdkTestSupport.answer("6",
                "{\"styleList\":[{\"tagid\":\"pg.native\",\"tid\":\"2.1\",\"sid\":\"s1\",\"styleInfo\":{}}]}");
        String init = SdkTestSupport.answer("7", "{\"dspInit\":[\"ab\",\"fb\",\"mt\",\"yd\",\"pg\"]}");
        // Drops the last character of the DSP answer, both end characters of the style answer and
        // the first character of the init answer, then joins them with commas, so three objects
        // {A}, {B}, {C} become one {A,B,C}.
        server = SdkTestSupport.startSdk(dsp.substring(0, dsp.length() - 1) + "," + style.substring(1, style.length() - 1)
                + "," + init.substring(1), "ab.test");
        // Set after startSdk; tearDown puts it back because the flag is static and the other test
        // classes read it too.
        AdStubs.fill = true;
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        AdStubs.fill = false;
        // Test mode is a singleton setting, so it is reset here even when
        // testModeReachesTheAdapter fails before switching it off itself.
        DspConfigManager.getInstance().setTestMode(false);
        server.shutdown();
    }

    /** The inspector's test mode reaches the adapter, which then asks for the network's test unit. */
    @Test
    public void testModeReachesTheAdapter() throws Exception {
        DspConfigManager.getInstance().setTestMode(true);
        // With test mode on, the ab.test load must ask for the network's fixed test unit, not
        // unit-1 from the config.
        assertEquals("[loaded]", load(new CustomAdManager(app, "ab.test", true, "k")).toString());
        assertEquals("ca-app-pub-3940256099942544/2247696110", AdStubs.lastPlacement);
        DspConfigManager.getInstance().setTestMode(false);
        assertEquals("[loaded]", load(new CustomAdManager(app, "ab.live", true, "k")).toString());
        assertEquals("unit-2", AdStubs.lastPlacement);
    }

    /** A 300x250 banner asked for as the app does loads on AdMob and on Facebook. */
    @Test
    public void bannerTheAppAsksForLoads() throws Exception {
        for (String tag : new String[] {"ab.banner", "fb.banner"}) {
            CustomAdManager manager = new CustomAdManager(app, tag, true, "k");
            // The 300x250 size goes in through LoadConfigBean; each network must then yield a
            // banner-kind ad for that request.
            manager.setLoadConfig(new LoadConfigBean.Builder().setBannerAdParameter(BannerAdSize.BANNER_300_250).build());
            assertEquals(tag, "[loaded]", load(manager).toString());
            assertTrue(tag, manager.getAd().isBannerAd());
        }
    }

    /** A batch of 3 natives stays 3 ads through the SDK. */
    @Test
    public void nativeBatchKeepsEveryAd() throws Exception {
        for (String tag : new String[] {"mt.list", "yd.list"}) {
            CustomAdManager manager = new CustomAdManager(app, tag, true, "k");
            manager.setLoadConfig(new LoadConfigBean.Builder().setNativeAdSize(3).build());
            assertEquals(tag, "[loaded]", load(manager).toString());
            List<INativeAd> ads = manager.getAdList();
            // Titles go into a set so the check counts distinct ads: three copies of one ad would
            // give a size of 1, not 3.
            Set<String> titles = new HashSet<>();
            for (INativeAd ad : ads) {
                titles.add(ad.getAdTitle());
            }
            assertEquals(tag, 3, titles.size());
        }
    }

    /** A Pangle native is drawn into the placement's style template. */
    @Test
    public void pangleNativeGetsTheStyleTemplateView() throws Exception {
        // Waits until StyleConfig holds a binder for pg.native before the load starts.
        SdkTestSupport.await(() -> StyleConfig.getInstance().getBinder("pg.native", false) != null);
        CustomAdManager manager = new CustomAdManager(app, "pg.native", true, "k");
        assertEquals("[loaded]", load(manager).toString());
        INativeAd ad = manager.getAd();
        View view = ad.getAdView();
        assertNotNull(view);
        // Polled with await, so the title in R.id.tv_title may be set some time after getAdView
        // returns.
        SdkTestSupport.await(() -> ad.getAdTitle().equals(((TextView) view.findViewById(R.id.tv_title)).getText().toString()));
    }
}
