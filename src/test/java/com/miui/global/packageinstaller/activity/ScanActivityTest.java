/*
 * Runs ScanActivity through the ScanPageSupport helpers against a local MockWebServer that gives
 * the blacklist answer. It checks each result event, the texts that shownTexts collects under
 * ViewIds.w, and the button bar. Every test gets a fresh server, the base property pointed at it,
 * a scan time of 0, the ad switch off, and PKG installed with a label, a version and a size.
 * showResult lets the scan request hang and sets the event by hand, so any page can be drawn
 * without a matching server answer.
 */
package com.miui.global.packageinstaller.activity;

import static com.miui.global.packageinstaller.activity.ScanPageSupport.TEST_VIRUS;
import static com.miui.global.packageinstaller.activity.ScanPageSupport.awaitEvent;
import static com.miui.global.packageinstaller.activity.ScanPageSupport.installPackage;
import static com.miui.global.packageinstaller.activity.ScanPageSupport.shownTexts;
import static com.miui.global.packageinstaller.activity.ScanPageSupport.start;
import static com.miui.global.packageinstaller.activity.ScanPageSupport.viewModel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.api.ApiEndpoints;
import app.base.ViewIds;
import app.prefs.AppSettings;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemProperties;

import java.net.InetAddress;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {
    private static final String PKG = "com.example.scanned";
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        ShadowSystemProperties.override(ApiEndpoints.BASE_PROPERTY, server.url("/").toString());
        AppSettings.getInstance().setScanTime(0);
        // Ad switch off: no ad or OkSpin card covers the scan rows.
        AppSettings.getInstance().setAdsRecommendEnable(0);
        // 1572864 bytes is 1.5 × 1048576, which the page shows as "1.5 MB".
        installPackage(PKG, "Sample App", "2.5", 1572864);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void cleanPackageShowsItsInfoAndOpensFromTheNormalPage() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"data\":{\"riskType\":0}}"));
        ScanActivity activity = start(PKG, "com.example.store").get();
        assertEquals("show_normal_page", awaitEvent(activity));

        List<String> texts = shownTexts(activity.findViewById(ViewIds.w));
        // Passing the list as the message prints every text shown on the page when the check
        // fails.
        assertTrue(texts.toString(), texts.containsAll(List.of("No risks found", "Sample App", "Version 2.5", "1.5 MB")));
        Button open = activity.findViewById(ViewIds.buttonBarSecondary);
        assertEquals("Open", open.getText().toString());
        open.performClick();
        Intent launched = shadowOf(activity).getNextStartedActivity();
        // Open launches the activity named PKG + ".Main" and finishes the scan page.
        assertEquals(PKG + ".Main", launched.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** Starts the page with a scan that does not answer, then shows the given result. */
    private ScanActivity showResult(String event) {
        // NO_RESPONSE keeps the scan request waiting, so the only event the page gets is the one
        // set by hand.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        ScanActivity activity = start(PKG, "com.example.store").get();
        // Setting the view model's event directly makes the page draw that result; the one-second
        // idle lets the drawing finish.
        viewModel(activity).events.setValue(event);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        return activity;
    }

    @Test
    public void eachResultShowsItsTitleRowsAndBar() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"data\":{\"riskType\":2}}"));
        ScanActivity risk = start(PKG, "com.example.store").get();
        assertEquals("show_risk_page", awaitEvent(risk));
        List<String> texts = shownTexts(risk.findViewById(ViewIds.w));
        assertTrue(texts.toString(), texts.containsAll(List.of("Risks found", "We recommend uninstalling this app",
                "No viruses found", "Not a counterfeit app", "Risky behaviour found", "Install anyway", "Uninstall")));
        // The risk page has no secondary bar button; its choices are the primary text link and the
        // Uninstall text.
        assertNull(risk.findViewById(ViewIds.buttonBarSecondary));
        // Without the remote scan check the continue link closes the page at once.
        ((TextView) risk.findViewById(ViewIds.textBarPrimary)).performClick();
        assertTrue(risk.isFinishing());

        ScanActivity grab = showResult("show_grab_page");
        texts = shownTexts(grab.findViewById(ViewIds.w));
        assertTrue(texts.toString(), texts.containsAll(List.of("Another installer tried to take over this installation",
                "The installation source was changed by another app")));
        assertEquals("Uninstall", ((TextView) grab.findViewById(ViewIds.textButtonSecondary)).getText().toString());
        // The grab page offers Uninstall as a text button and has no primary text link.
        assertNull(grab.findViewById(ViewIds.textBarPrimary));
    }

    @Test
    public void apkHoldingTheTestVirusEndsOnTheVirusPage() throws Exception {
        // The extra TEST_VIRUS argument gives the 4096-byte APK content that the local engine
        // flags.
        installPackage(PKG, "Sample App", "2.5", 4096, TEST_VIRUS);
        ScanActivity virus = start(PKG, "com.example.store").get();
        assertEquals("show_virus_page", awaitEvent(virus));
        assertEquals("EICAR test file", viewModel(virus).getBlockReason());
        List<String> texts = shownTexts(virus.findViewById(ViewIds.w));
        assertTrue(texts.toString(), texts.containsAll(List.of("Risks found", "Virus found", "Install anyway", "Uninstall")));
        // The engine's verdict stands; the blacklist is not asked.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void unknownPackageClosesThePage() {
        // A package that is not installed finishes the page during start.
        assertTrue(start("com.example.absent", "com.example.store").get().isFinishing());
    }

    @Test
    public void scanWaitsForThePrivacyAnswer() throws Exception {
        // While the stored authorization is 0, the page asks for the privacy dialog with request
        // code 200. After 300 ms no request has reached the server, which shows the scan is still
        // waiting.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                "privacy_authorization_com.miui.securitycenter", 0);
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"data\":{\"riskType\":0}}"));
        ScanActivity accepted = start(PKG, "com.example.store").get();
        ShadowActivity.IntentForResult request = shadowOf(accepted).getNextStartedActivityForResult();
        assertEquals(200, request.requestCode);
        assertEquals("miui.intent.action.PRIVACY_AUTHORIZATION_DIALOG", request.intent.getAction());
        Thread.sleep(300);
        assertEquals(0, server.getRequestCount());

        // The OS dialog records the answer, then the page hears it.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                "privacy_authorization_com.miui.securitycenter", 1);
        // The answer is stored as 1 before RESULT_OK arrives. The page then runs the scan once and
        // ends on the normal page.
        shadowOf(accepted).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals("show_normal_page", awaitEvent(accepted));
        assertEquals(1, server.getRequestCount());
        // One observer: the page shows one button bar.
        assertEquals(1, Collections.frequency(shownTexts(accepted.findViewById(ViewIds.w)), "Open"));

        // With the authorization back at 0, a RESULT_CANCELED answer finishes the page without
        // scanning.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                "privacy_authorization_com.miui.securitycenter", 0);
        ScanActivity declined = start(PKG, "com.example.store").get();
        request = shadowOf(declined).getNextStartedActivityForResult();
        shadowOf(declined).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(declined.isFinishing());
    }
}
