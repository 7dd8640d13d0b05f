/*
 * Calls InstalledReceiver.onReceive directly with an install intent. It records the what value of
 * every message sent to an observer Messenger carried in the extras, and checks which activity the
 * receiver starts next. The before method installs the package, turns on global logging and sets
 * each of the five named check overrides to false. The after method sets every override back to
 * null and turns logging off, so later tests see the defaults. The observed list is shared by all
 * receive() calls within a test.
 */
package com.miui.global.packageinstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import app.scan.interrupt.ScanDebugSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstalledReceiverTest {
    /**
     * Every override named here is written in setUp and reset in tearDown. A check added elsewhere
     * must be added to this list as well.
     */
    private static final String[] CHECKS = {"protect_time", "trust_app", "installer", "gp_scan_toggle", "pre_installed_app"};
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Integer> observed = new ArrayList<>();

    @Before
    public void everyCheckLetsTheScanThrough() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.app";
        shadowOf(app.getPackageManager()).installPackage(info);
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
    }

    private void receive(String installer) throws Exception {
        // The handler is bound to the main looper, so messages arrive only when that looper is
        // idled.
        Messenger observer = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                observed.add(msg.what);
            }
        });
        Bundle binder = new Bundle();
        // The messenger's binder travels inside a Bundle under the key observer, and putExtras
        // merges it into the intent.
        binder.putBinder("observer", observer.getBinder());
        Intent intent = new Intent().putExtra("installed", "com.example.app")
                .putExtra("installerPackageName", installer)
                .putExtra("android.intent.extra.REPLACING", false).putExtras(binder);
        new InstalledReceiver().onReceive(app, intent);
        // Advancing by 200 ms of looper time lets any delayed posts from the receiver run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void installedNotificationTellsTheObserverAndStartsTheJoinPage() throws Exception {
        // The receiver must be exported in the manifest so that other apps can deliver the
        // notification.
        assertTrue(app.getPackageManager().getReceiverInfo(new ComponentName(app, InstalledReceiver.class), 0).exported);
        receive("com.other.store");
        // Exactly one message with what equal to 1 is expected.
        assertEquals(List.of(1), observed);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(JoinActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("com.example.app", next.getStringExtra("pkgname"));
        assertEquals("com.other.store", next.getStringExtra("installerPkgName"));
    }

    @Test
    public void aStoppedScanOrNoInstallerLeavesTheInstallAlone() throws Exception {
        // An empty installer, and then trust_app switched to true, must each leave the observed
        // list empty and start no activity.
        receive("");
        ScanDebugSettings.setPackageOverride("trust_app", true);
        receive("com.other.store");
        assertTrue(observed.isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
