package app.scan;

import static com.miui.global.packageinstaller.activity.ScanPageSupport.installPackage;
import static com.miui.global.packageinstaller.activity.ScanPageSupport.shownTexts;
import static com.miui.global.packageinstaller.activity.ScanPageSupport.start;
import static com.miui.global.packageinstaller.activity.ScanPageSupport.viewModel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import app.api.ApiEndpoints;
import app.base.ViewIds;
import app.prefs.AppSettings;

import com.miui.global.packageinstaller.activity.ScanActivity;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import java.net.InetAddress;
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
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private ScanActivity scanFor(int seconds) {
        ScanActivity activity = start(PKG, "com.example.store").get();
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
        assertTrue(shownTexts(ads).get(0).startsWith("Sponsored"));
        assertFalse(activity.findViewById(ViewIds.scanningView).isShown());

        ads.getChildAt(0).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());

        // A result page hides the ad and shows the rows with the result.
        viewModel(activity).events.setValue("show_virus_page");
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, wrapper.getVisibility());
        assertTrue(activity.findViewById(ViewIds.scanningView).isShown());
    }

    @Test
    public void switchOffShowsNoAd() {
        AppSettings.getInstance().setAdsRecommendEnable(0);
        ScanActivity activity = scanFor(10);
        assertEquals(View.GONE, activity.findViewById(ViewIds.L).getVisibility());
        assertEquals(0, ((ViewGroup) activity.findViewById(ViewIds.i)).getChildCount());
        assertTrue(activity.findViewById(ViewIds.scanningView).isShown());
    }
}
