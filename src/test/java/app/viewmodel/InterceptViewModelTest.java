/*
 * Checks which page event InterceptViewModel posts for each blacklist answer that a local
 * MockWebServer returns. setUp points the API base system property at the server and sets the scan
 * time to 0. It also makes the market probe intent resolve to an activity and clears the cached
 * MarketIntents.marketAvailable flag, so each test probes again. check() calls init and then
 * startBlockCheck, and pumps the main looper until an event appears. Each view model uses up one
 * enqueued response, so every check is preceded by exactly one enqueue.
 */
package app.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import app.api.ApiEndpoints;
import app.helper.MarketIntents;
import app.prefs.AppSettings;

import com.miui.global.packageinstaller.ScanApp;

import java.lang.reflect.Field;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class InterceptViewModelTest {
    /**
     * The same package name is passed to both init and startBlockCheck, so the request and the
     * page refer to one app.
     */
    private static final String PKG = "com.example.app";
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS choose a free port. Binding to the loopback address keeps every
        // request on this machine.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        // Must run before any view model sends a request, so that ApiEndpoints builds its URLs
        // against this server.
        ShadowSystemProperties.override(ApiEndpoints.BASE_PROPERTY, server.url("/").toString());
        AppSettings.getInstance().setScanTime(0);
        // The market is probed once per process; the page needs it for the grab result.
        Intent probe = new Intent(Intent.ACTION_VIEW, Uri.parse("mimarket://home?ref=packageinstallerscan"));
        // Registering a resolvable activity in the market package makes the probe intent succeed,
        // which the grab result depends on.
        ResolveInfo market = new ResolveInfo();
        market.activityInfo = new ActivityInfo();
        market.activityInfo.packageName = "com.xiaomi.mipicks";
        market.activityInfo.name = "Market";
        shadowOf(ScanApp.getInstance().getPackageManager()).addResolveInfoForIntent(probe, market);
        // marketAvailable is a static cache. Setting it back to null through reflection stops a
        // value cached by an earlier test in the same process from deciding this test's result.
        Field probed = MarketIntents.class.getDeclaredField("marketAvailable");
        probed.setAccessible(true);
        probed.set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Polls at most 500 rounds of one looper idle plus a 10 ms sleep, so roughly 5 s, and stops as
     * soon as events has a value. A timeout returns null, which then fails the caller's
     * assertEquals.
     */
    private static String check(InterceptViewModel vm) throws InterruptedException {
        vm.init(PKG, "com.other.store", 1, "App");
        vm.startBlockCheck(PKG, "/none.apk", 1);
        // idle() runs the tasks that the background check posts to the main thread. The sleep
        // gives the worker thread time to reach the server.
        for (int i = 0; i < 500 && vm.events.getValue() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Once an event has been posted, no intercept may still be pending.
        assertFalse(vm.isInterceptPending());
        return (String) vm.events.getValue();
    }

    @Test
    public void blacklistAnswersPickThePage() throws Exception {
        // An answer with riskType 2 must select the risk page.
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"data\":{\"riskType\":2}}"));
        assertEquals("show_risk_page", check(new InterceptViewModel()));

        // riskType 101 together with an app block and piFlag 1 in grabDataConfig selects the grab
        // page. The version code is read from app.appVersionCode, which is 7 here.
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"data\":{\"riskType\":101,"
                + "\"app\":{\"appId\":42,\"appVersionCode\":7,\"deepLink\":\"mimarket://details?id=42\"},"
                + "\"grabDataConfig\":{\"piFlag\":1,\"preloadType\":2}}}"));
        InterceptViewModel grab = new InterceptViewModel();
        assertEquals("show_grab_page", check(grab));
        assertEquals(7, grab.getVersionCode());
        // Choosing the grab page must also log a page_exposure event under the PubSub tag with
        // cur_page_type=piIntercept.
        assertTrue(ShadowLog.getLogsForTag("PubSub").stream().anyMatch(l -> l.msg.startsWith("page_exposure ")
                && l.msg.contains("cur_page_type=piIntercept")));

        server.enqueue(new MockResponse().setBody("{\"code\":0,\"data\":{\"riskType\":0}}"));
        assertEquals("show_normal_page", check(new InterceptViewModel()));
    }

    @Test
    public void withoutNetworkThePageIsNormal() throws Exception {
        // With no active network, the model must settle on the normal page without sending any
        // request.
        ConnectivityManager cm = (ConnectivityManager) ScanApp.getContext().getSystemService(ScanApp.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("show_normal_page", check(new InterceptViewModel()));
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void grabNeedsAFullAppLinkAndAnUntrustedSource() throws Exception {
        // Without piFlag the item is no grab, so the page is normal.
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"data\":{\"riskType\":101,"
                + "\"app\":{\"appId\":42,\"appVersionCode\":7,\"deepLink\":\"mimarket://details?id=42\"}}}"));
        assertEquals("show_normal_page", check(new InterceptViewModel()));
        // A listed source (the market itself) is trusted.
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"data\":{\"riskType\":101,"
                + "\"app\":{\"appId\":42,\"appVersionCode\":7,\"deepLink\":\"mimarket://details?id=42\"},"
                + "\"grabDataConfig\":{\"piFlag\":1}}}"));
        // The polling loop is written out here because check() always passes the untrusted
        // installer, and this case needs the market package as the source.
        InterceptViewModel vm = new InterceptViewModel();
        vm.init(PKG, "com.xiaomi.mipicks", 1, "App");
        vm.startBlockCheck(PKG, "/none.apk", 1);
        for (int i = 0; i < 500 && vm.events.getValue() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("show_normal_page", vm.events.getValue());
    }
}
