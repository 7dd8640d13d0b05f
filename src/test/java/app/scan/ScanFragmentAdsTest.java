/*
 * Tests the scan page's ad area while the blacklist request is never answered, so the page stays
 * in its scanning state. Setup resets the ad SDK and clears NativeAdManager's static instance by
 * reflection, so no ad carries over between tests; teardown stops the server and turns ad filling
 * off. With the ads switch on, the ad card replaces the scanning rows until a result event
 * arrives; with it off, no ad appears. The network-ad tests serve an SDK config, mark the device's
 * tier by property, turn on filling and wait until the view model reports an ad as shown.
 */
package app.scan;

import static com.miui.global.packageinstaller.activity.ScanPageSupport.installPackage;
import static com.miui.global.packageinstaller.activity.ScanPageSupport.shownTexts;
import static com.miui.global.packageinstaller.activity.ScanPageSupport.start;
import static com.miui.global.packageinstaller.activity.ScanPageSupport.viewModel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import app.api.ApiEndpoints;
import app.base.ViewIds;
import app.config.RemoteSettings;
import app.helper.SystemInfo;
import app.ad.NativeAdManager;
import app.prefs.AppSettings;

import com.miui.global.packageinstaller.Ad.model.Template2PlacementModel;
import com.miui.global.packageinstaller.activity.ScanActivity;
import com.xiaomi.miglobaladsdk.SdkTestSupport;
import com.xiaomi.miglobaladsdk.internal.manager.NativeAdManagerInternal;
import com.xiaomi.miglobaladsdk.nativead.api.CustomAdManager;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import adstubs.AdStubs;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The ad area of the scan page while the scan runs, with the ad switch on and off. */
@RunWith(RobolectricTestRunner.class)
public class ScanFragmentAdsTest {
    private static final String PKG = "com.example.scanned";
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        ShadowSystemProperties.override(ApiEndpoints.BASE_PROPERTY, server.url("/").toString());
        // The blacklist never answers, so the page stays in its scanning state.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        installPackage(PKG, "Sample App", "2.5", 2048);
        // A fresh SDK (its config server closed) and app ad manager: no ad is left from earlier tests.
        SdkTestSupport.freshSdk();
        Field instance = NativeAdManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so the null target is ignored and the field itself is cleared.
        instance.set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // AdStubs.fill is static and would survive into later tests, so it is switched off after
        // each one.
        AdStubs.fill = false;
    }

    private ScanActivity scanFor(int seconds) {
        ScanActivity activity = start(PKG, "com.example.store").get();
        // Advancing the main looper by the given seconds lets delayed ad loads and timers fire
        // while the request stays open.
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
        return activity;
    }

    @Test
    public void switchOnShowsTheCardInPlaceOfTheRowsUntilTheResult() {
        AppSettings.getInstance().setAdsRecommendEnable(1);
        ScanActivity activity = scanFor(10);
        View wrapper = activity.findViewById(ViewIds.L);
        ViewGroup ads = activity.findViewById(ViewIds.i);
        assertEquals(View.VISIBLE, wrapper.getVisibility());
        assertEquals(1, ads.getChildCount());
        // A first shown text starting with "Sponsored" marks the child as an ad card.
        assertTrue(shownTexts(ads).get(0).startsWith("Sponsored"));
        // The scanning rows are not shown while the ad card takes their place.
        assertFalse(activity.findViewById(ViewIds.scanningView).isShown());

        ads.getChildAt(0).performClick();
        // Clicking the card starts a VIEW intent; its target is not checked.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());

        // A result page hides the ad and shows the rows with the result.
        viewModel(activity).events.setValue("show_grab_page");
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, wrapper.getVisibility());
        assertTrue(activity.findViewById(ViewIds.scanningView).isShown());
    }

    @Test
    public void switchOffShowsNoAd() {
        AppSettings.getInstance().setAdsRecommendEnable(0);
        ScanActivity activity = scanFor(10);
        // With the switch off, after the same ten seconds the area stays gone and empty, and the
        // rows keep showing.
        assertEquals(View.GONE, activity.findViewById(ViewIds.L).getVisibility());
        assertEquals(0, ((ViewGroup) activity.findViewById(ViewIds.i)).getChildCount());
        assertTrue(activity.findViewById(ViewIds.scanningView).isShown());
    }

    @Test
    public void filledNetworkAdFromTheSdkIsShownInTheAdArea() throws Exception {
        showNetworkAd("mt", null);
    }

    @Test
    public void templateEntriesWithoutPlacementsStillGiveTheAd() throws Exception {
        // The template lists three entries: one with a template but no placement, a bare string,
        // and one with a placement. Two models are expected, so the string is skipped and the
        // first entry keeps an empty placement list.
        RemoteSettings.getPrefs().putString("adTemplate", "{\"data\":[{\"type\":\"001\",\"template_backup\":10001,\"data\":{\"template\":10005,"
                + "\"extra\":{\"template2placement\":[{\"template\":10007},\"x\",{\"template\":10008,\"placement\":[\"1.312.1.1\"]}]}}}]}");
        try {
            List<Template2PlacementModel> models = viewModel(showNetworkAd("mt", null)).getAdvertisement().getTemplate2placementModel();
            assertEquals(2, models.size());
            assertTrue(models.get(0).getPlacement().isEmpty());
            assertEquals(Collections.singletonList("1.312.1.1"), models.get(1).getPlacement());
        } finally {
            // Reset in finally, so a failed assertion does not leave the template in the shared
            // preferences for later tests.
            RemoteSettings.getPrefs().putString("adTemplate", null);
        }
    }

    @Test
    public void dislikeOfAnAdShownAsAppContentHidesTheAdArea() throws Exception {
        // This placement takes the ad list path, where a network ad without its own view is drawn by createAppContent.
        RemoteSettings.getPrefs().putString("adsTagid", "1.312.4.1");
        try {
            // The event show_ad_list_view marks the list path, unlike the show_ad_view that
            // showNetworkAd expects.
            ScanActivity activity = startWithNetworkAd("1.312.4.1", "mt", null, "show_ad_list_view");
            assertEquals(View.VISIBLE, activity.findViewById(ViewIds.L).getVisibility());
            // The SDK reports the dislike of the shown ad (its manager's dislike entry).
            INativeAd ad = (INativeAd) viewModel(activity).getIconAdList().get(0);
            // The SDK's manager is a private field of CustomAdManager, read by reflection so that
            // its dislike entry can be called directly.
            Field sdk = CustomAdManager.class.getDeclaredField("manager");
            sdk.setAccessible(true);
            ((NativeAdManagerInternal) sdk.get(NativeAdManager.getInstance().getAdManagerInstance())).onAdDisliked(ad, 1);
            // Draining the looper lets the page react to the dislike before the area is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, activity.findViewById(ViewIds.L).getVisibility());
        } finally {
            RemoteSettings.getPrefs().putString("adsTagid", null);
        }
    }

    @Test
    public void adRenderedFromTheServedStyleTemplateIsShown() throws Exception {
        String style = SdkTestSupport.answer("6", "{\"styleList\":[{\"tagid\":\"1.312.1.1\",\"tid\":\"2.1\",\"sid\":\"s1\",\"styleInfo\":{}}]}");
        ScanActivity activity = showNetworkAd("fb", style);
        ViewGroup ads = activity.findViewById(ViewIds.i);
        // The ad object's own view must be the child in the area, not a view built separately by
        // the page.
        assertSame(viewModel(activity).getNativeAd().getAdView(), ads.getChildAt(0));
    }

    /** Runs the page with the SDK config naming the network stand-in (and the extra config section) filling; its ad is shown. */
    private ScanActivity showNetworkAd(String dsp, String section) throws Exception {
        ScanActivity activity = startWithNetworkAd("1.312.1.1", dsp, section, "show_ad_view");
        ViewGroup ads = activity.findViewById(ViewIds.i);
        assertEquals(1, ads.getChildCount());
        assertTrue(ads.getChildAt(0).isShown());
        return activity;
    }

    /** Runs the page for the placement tagId with the SDK config naming the stand-in filling, until the event shows an ad. */
    private ScanActivity startWithNetworkAd(String tagId, String dsp, String section, String event) throws Exception {
        // A tier device, where the page starts the SDK, and the SDK config naming the stand-in.
        ShadowSystemProperties.override("ro.com.miui.rsa.feature", "tier1");
        Field feature = SystemInfo.class.getDeclaredField("rsaFeature");
        feature.setAccessible(true);
        // rsaFeature is a static cache in SystemInfo; clearing it makes the overridden property be
        // read again.
        feature.set(null, null);
        // Builds the placement section from the tag id and the network name; the fixed fields d1,
        // false and 2:12 are passed through as given.
        String placement = SdkTestSupport.answer("1", SdkTestSupport.dspApp(tagId + ",d1,false," + dsp + ":2:12"));
        String init = SdkTestSupport.answer("7", "{\"dspInit\":[\"" + dsp + "\"]}");
        // Merges the JSON answers into one object as text: the placement answer loses its closing
        // brace, the optional section loses both braces, and the init answer loses its opening
        // brace, all joined by commas. Each answer must therefore be one JSON object.
        MockWebServer config = SdkTestSupport.server(200, placement.substring(0, placement.length() - 1) + ","
                + (section == null ? "" : section.substring(1, section.length() - 1) + ",") + init.substring(1));
        // Makes the network stubs return an ad; teardown turns this off again.
        AdStubs.fill = true;
        AppSettings.getInstance().setAdsRecommendEnable(1);
        // The app's own OkSpin card waits longer than the network ad takes.
        RemoteSettings.instance.getOkSpinDelay();
        // 600000 ms is ten minutes, far longer than the wait for the network ad.
        RemoteSettings.getPrefs().putString("okSpinDelay", "600000");
        try {
            ScanActivity activity = start(PKG, "com.example.store").get();
            // Blocks until the view model reports an ad as shown.
            SdkTestSupport.await(() -> viewModel(activity).isAdShown());
            assertEquals(event, viewModel(activity).events.getValue());
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } finally {
            RemoteSettings.getPrefs().putString("okSpinDelay", "");
            feature.set(null, "");
            config.shutdown();
        }
    }
}
