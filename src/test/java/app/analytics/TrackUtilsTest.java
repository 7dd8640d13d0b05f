/*
 * Robolectric tests of the app's event reporting, checked through captured logs and a
 * MockWebServer. The first looks for each event's name and keys under the PubSub and
 * FirebaseAnalytics log tags; the second points the API base at a local server and checks that of
 * three trackRsaLoad calls only the one made with replaced false sends a request; the third turns
 * off privacy consent and expects no request and no analytics log.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import app.analytics2.InstallerStats;
import app.api.ApiEndpoints;
import app.helper.NetUtil;

import com.miui.global.packageinstaller.ScanApp;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class TrackUtilsTest {

    /**
     * True when any captured line for tag contains every part; with no parts, any line at all
     * matches.
     */
    private static boolean logged(String tag, String... parts) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> {
            for (String p : parts) {
                if (!l.msg.contains(p)) return false;
            }
            return true;
        });
    }

    @Test
    public void eventsReachPubSubAndAnalyticsWithTheirKeys() {
        TrackUtils.trackItemClick("piRisk", "uninstall", "com.launcher", "com.example.app");
        assertTrue(logged("PubSub", "item_click {cur_page_type=piRisk, item_type=uninstall, launch_pkg=com.launcher, page_package_name=com.example.app}"));

        InstallerStats.reportScanFinish("com.example.app", true);
        assertTrue(logged("FirebaseAnalytics", "logEvent page_scan_finish", "m_pkg=com.example.app", "m_is_virus=1"));

        InstallerStats.reportAdListClick("mt");
        assertTrue(logged("PubSub", "item_click {cur_page_type=IconListAD, item_type=mt}"));
    }

    @Test
    public void rsaLoadIsPostedOnlyForAFreshInstallOfAUserApp() throws Exception {
        MockWebServer server = new MockWebServer();
        // Port 0 lets the system pick a free port, and the loopback address keeps the traffic
        // local.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        // Overrides the system property named by ApiEndpoints.BASE_PROPERTY, so requests go to
        // this server.
        ShadowSystemProperties.override(ApiEndpoints.BASE_PROPERTY, server.url("/").toString());
        server.enqueue(new MockResponse().setBody("{}"));

        // The first two calls run with replaced set to true and must send nothing.
        ScanApp.getInstance().updateReplaced(true);
        TrackUtils.trackRsaLoad("org.sample.app", "byRsa");
        TrackUtils.trackRsaLoad("com.google.android.youtube", "byRsa");
        ScanApp.getInstance().updateReplaced(false);
        TrackUtils.trackRsaLoad("org.sample.app", "byRsa");

        // Waits up to five seconds; on a timeout it returns null and the next line fails.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/system/raw/milengine2", request.getPath());
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        assertEquals("org.sample.app", body.getString("pkg"));
        assertEquals("byRsa", body.getString("triggerSource"));
        assertEquals("install", body.getString("install_mode"));
        // Exactly one request shows the two earlier calls sent none.
        assertEquals(1, server.getRequestCount());
        assertTrue(logged("PubSub", "milengine2_request", "page_package_name=org.sample.app"));
        server.shutdown();
    }

    @Test
    public void withoutPrivacyConsentNothingIsSentOrLogged() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        ShadowSystemProperties.override(ApiEndpoints.BASE_PROPERTY, server.url("/").toString());
        // Writes 0 to the privacy authorization secure setting, which both calls below must
        // honour.
        Settings.Secure.putInt(ScanApp.getInstance().getContentResolver(), "privacy_authorization_com.miui.securitycenter", 0);

        // The fetch must give 0 without reaching the server.
        assertEquals(0L, NetUtil.fetchServerTimestamp());
        InstallerStats.reportScanFinish("com.example.app", false);

        assertEquals(0, server.getRequestCount());
        assertFalse(logged("FirebaseAnalytics", "logEvent page_scan_finish"));
        server.shutdown();
    }
}
