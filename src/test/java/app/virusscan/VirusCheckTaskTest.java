/*
 * Runs VirusCheckTask on the calling thread against a local MockWebServer and checks what the task
 * passes to its callback. scan() builds the task for package com.example.app at version 3, runs
 * its background step inline through Runnable::run, then idles the main looper so the callback
 * runs before the asserts. The callback stores its two arguments in the result and time fields.
 * result holds a BlackListBeanItem when the server reports a risk and stays null otherwise.
 */
package app.virusscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;

import app.api.ApiEndpoints;
import app.prefs.AppSettings;

import com.miui.global.packageinstaller.ScanApp;
import com.miui.global.packageinstaller.beans.BlackListBeanItem;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class VirusCheckTaskTest {
    private final MockWebServer server = new MockWebServer();
    private Object result;
    /**
     * -1 marks that the callback has not reported a time yet.
     */
    private long time = -1;

    @Before
    public void setUp() throws Exception {
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        ShadowSystemProperties.override(ApiEndpoints.BASE_PROPERTY, server.url("/").toString());
        AppSettings.getInstance().setScanTime(0);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void scan() {
        // The version argument 3 is sent as the versionCode query parameter, which is asserted
        // further down.
        new VirusCheckTask("/none.apk", "com.other.store", "com.example.app", 3, (r, t) -> {
            result = r;
            time = t;
        }).executeOnExecutor(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void blacklistAnswerFromTheServerIsTheResult() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"data\":{\"riskType\":2}}"));
        scan();
        BlackListBeanItem item = (BlackListBeanItem) result;
        assertEquals(Integer.valueOf(2), item.getMType());
        // riskType 2 maps to item type 2, and its description is the riskDescDeductions string
        // resource.
        assertEquals(ScanApp.getContext().getString(com.miui.global.packageinstaller.R.string.riskDescDeductions), item.getMDescription());
        // Waits up to one second for the recorded request, so that its path and query can be
        // checked.
        RecordedRequest request = server.takeRequest(1, TimeUnit.SECONDS);
        assertEquals("/pi/blacklist/query", request.getRequestUrl().encodedPath());
        assertEquals("com.example.app", request.getRequestUrl().queryParameter("packageName"));
        assertEquals("3", request.getRequestUrl().queryParameter("versionCode"));
    }

    @Test
    public void withoutNetworkNoRequestAndNoResult() {
        ConnectivityManager cm = (ConnectivityManager) ScanApp.getContext().getSystemService(ScanApp.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        scan();
        assertNull(result);
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void reportedTimeIsTheMeasuredOneWhenAboveTheMinimum() {
        // Sets the scan time to 1 and advances the shadow clock by 2500 ms while the server
        // answers. The task therefore measures 2500 ms, which is above the minimum, so that
        // measured value is what gets reported. riskType 0 yields no item.
        AppSettings.getInstance().setScanTime(1);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(2500));
                return new MockResponse().setBody("{\"code\":0,\"data\":{\"riskType\":0}}");
            }
        });
        scan();
        assertNull(result);
        assertEquals(2500, time);
    }

    @Test
    public void failedOrRefusedAnswersGiveNoItem() {
        // An HTTP 500 and a response body with code 1 must both leave result null.
        server.enqueue(new MockResponse().setResponseCode(500));
        scan();
        assertNull(result);
        server.enqueue(new MockResponse().setBody("{\"code\":1,\"data\":{\"riskType\":2}}"));
        scan();
        assertNull(result);
    }
}
