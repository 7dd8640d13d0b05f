/*
 * Drives ScanDispatchService through the binder from onBind, wrapped in a Messenger. Replies go to
 * a client Messenger on the main looper that keeps copies of them. Before each test, remote
 * settings set enableScanCheck to "false" and every named check is overridden to false, so the
 * chain lets the scan through unless a test turns one check on. The codes used are 4097 for a scan
 * request, answered with 4098 or with 4099 plus a blockType, and 4100 for the dialog status, which
 * starts ScanActivity and is answered with 4101.
 */
package com.miui.global.packageinstaller.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import app.config.RemoteSettings;
import app.scan.interrupt.ScanDebugSettings;

import com.miui.global.packageinstaller.activity.ScanActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScanDispatchServiceTest {
    private static final String[] CHECKS = {"os_build", "sc_scan_toggle", "cts", "gp_scan_toggle", "protect_time",
            "trust_app", "vodafone_white", "installer", "rsa", "pre_installed_app"};
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Message> replies = new ArrayList<>();
    private final Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The looper recycles a message once handleMessage returns, so a copy is kept instead
            // of the original.
            Message copy = Message.obtain();
            copy.copyFrom(msg);
            replies.add(copy);
        }
    });

    @Before
    public void everyCheckLetsTheScanThrough() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.app";
        shadowOf(app.getPackageManager()).installPackage(info);
        RemoteSettings.getPrefs().putString("enableScanCheck", "false");
        ScanDebugSettings.setGlobalLogEnabled(true);
        for (String check : CHECKS) {
            ScanDebugSettings.setPackageOverride(check, false);
        }
    }

    @After
    public void clearOverrides() {
        for (String check : CHECKS) {
            ScanDebugSettings.setPackageOverride(check, null);
        }
        ScanDebugSettings.setGlobalLogEnabled(false);
        RemoteSettings.getPrefs().putString("enableScanCheck", "");
    }

    private Messenger bind(Intent intent) {
        intent.setClass(app, ScanDispatchService.class);
        // The service is created but never started, and its onBind binder is wrapped so tests can
        // send it Message objects directly.
        return new Messenger(Robolectric.buildService(ScanDispatchService.class, intent).create().get().onBind(intent));
    }

    private static Intent extras(String pkg, String installer) {
        return new Intent().putExtra("pkgName", pkg).putExtra("installer", installer);
    }

    private void send(Messenger service, int what, Bundle data) throws Exception {
        Message msg = Message.obtain(null, what);
        msg.replyTo = client;
        if (data != null) {
            msg.setData(data);
        }
        service.send(msg);
        // Idling processes whatever the send queued on the main looper. Replies that arrive later
        // from other threads are picked up in awaitReply.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Message awaitReply() throws InterruptedException {
        // This polls up to 500 times with 10 ms sleeps, about five seconds in all, idling the
        // looper so the client handler can run. If nothing arrives, remove(0) throws on the empty
        // list rather than returning null.
        for (int i = 0; i < 500 && replies.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return replies.remove(0);
    }

    @Test
    public void scanRequestGetsTheChainsAnswerAndDialogStatusStartsTheScanPage() throws Exception {
        Messenger service = bind(extras("com.example.app", "com.other.store"));
        send(service, 4097, null);
        assertEquals(4098, awaitReply().what);

        Bundle status = new Bundle();
        status.putInt("gpDialogStatus", 1);
        send(service, 4100, status);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("com.example.app", next.getStringExtra("pkgname"));
        assertEquals("com.other.store", next.getStringExtra("installerPkgName"));
        assertEquals(4101, awaitReply().what);
    }

    @Test
    public void aStoppedScanIsReportedWithItsBlockType() throws Exception {
        // Turning on only the cts override stops the scan, and the reply is expected to carry
        // blockType 3.
        ScanDebugSettings.setPackageOverride("cts", true);
        Messenger service = bind(extras("com.example.app", "com.other.store"));
        send(service, 4097, null);
        Message reply = awaitReply();
        assertEquals(4099, reply.what);
        assertEquals(3, reply.getData().getInt("blockType"));
    }

    @Test
    public void missingInstallerBecomesUnknownAndNothingIsSentBeforeAReplyTarget() throws Exception {
        Messenger service = bind(new Intent().putExtra("pkgName", "com.example.app"));
        // No replyTo is set, so the service has no target for a reply. The test checks that no
        // reply is sent and that exactly one activity start is recorded.
        Message msg = Message.obtain(null, 4100);
        service.send(msg);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        // The bind intent carried no installer extra, and the started page receives "unknown" in
        // its place.
        assertEquals("unknown", next.getStringExtra("installerPkgName"));
        assertTrue(replies.isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
