package com.miui.global.packageinstaller;

import com.miui.global.packageinstaller.activity.ScanActivity;
import com.miui.global.packageinstaller.activity.ScanPageSupport;

import app.api.ApiEndpoints;
import app.base.ViewIds;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.net.InetAddress;

/**
 * The README's start command: Robolectric creates the manifest's application; with -Dpkg=NAME the
 * scan page is started for that package (installed here with a 1 MB APK) and what it shows is
 * printed. The blacklist answer comes from a server on 127.0.0.1 with -DriskType (default 0).
 * The page is left open: closing it ends the process.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        String pkg = System.getProperty("pkg", "");
        if (pkg.isEmpty()) {
            return;
        }
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(
                "{\"code\":0,\"data\":{\"riskType\":" + System.getProperty("riskType", "0") + "}}"));
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        ShadowSystemProperties.override(ApiEndpoints.BASE_PROPERTY, server.url("/").toString());
        ScanPageSupport.installPackage(pkg, pkg, "1.0", 1024 * 1024);
        ScanActivity activity = ScanPageSupport.start(pkg, "com.example.store").get();
        System.out.println("result: " + ScanPageSupport.awaitEvent(activity));
        for (String text : ScanPageSupport.shownTexts(activity.findViewById(ViewIds.w))) {
            System.out.println("  " + text);
        }
        server.shutdown();
    }
}
