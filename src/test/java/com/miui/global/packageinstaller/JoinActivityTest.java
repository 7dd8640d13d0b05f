/*
 * Starts JoinActivity with a package name and installer extras and checks the result: forwarding
 * to ScanActivity, finishing without a forward, forwarding to RiskDialogActivity, or staying open.
 * The remote enableScanCheck value is set to "false" before each test and to "" afterwards. idle()
 * advances the main looper by virtual time, so delayed forwarding and the page wait time pass
 * without real sleeping.
 */
package com.miui.global.packageinstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;

import app.config.RemoteSettings;
import app.prefs.AppSettings;
import app.viewmodel.InstallerViewModel;

import com.miui.global.packageinstaller.activity.RiskDialogActivity;
import com.miui.global.packageinstaller.activity.ScanActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class JoinActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private JoinActivity start(String installer, String pkg) {
        Intent intent = new Intent(app, JoinActivity.class);
        intent.putExtra("pkgname", pkg);
        intent.putExtra("installerPkgName", installer);
        // setup() takes the activity through create, start and resume before the checks begin.
        return Robolectric.buildActivity(JoinActivity.class, intent).setup().get();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Before
    public void scanCheckOff() {
        RemoteSettings.getPrefs().putString("enableScanCheck", "false");
    }

    @After
    public void resetScanCheck() {
        RemoteSettings.getPrefs().putString("enableScanCheck", "");
    }

    @Test
    public void untrustedInstallerIsForwardedToTheScanPageAndThePageFinishes() {
        JoinActivity page = start("com.untrusted.store", "com.example.app");
        // The page is still open right after setup and finishes only once the looper runs, so
        // forwarding happens in a posted task.
        assertFalse(page.isFinishing());
        idle(50);
        assertTrue(page.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("com.example.app", next.getStringExtra("pkgname"));
        assertEquals("com.untrusted.store", next.getStringExtra("installerPkgName"));
    }

    @Test
    public void messagingPackageFinishesThePageWithoutForwarding() {
        // For this package the page finishes during setup itself, and after idling it still has
        // started nothing.
        JoinActivity page = start("com.untrusted.store", "com.google.android.apps.messaging");
        assertTrue(page.isFinishing());
        idle(50);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void trustedInstallerStaysUntilTheAdClosesThePageOrTheWaitEnds() {
        // With this system property set, the first entry of getRsaInstallers() counts as a trusted
        // installer, which keeps the page open.
        ShadowSystemProperties.override("ro.com.miui.rsa.feature", "tier1");
        String trusted = RemoteSettings.instance.getRsaInstallers()[0];
        JoinActivity page = start(trusted, "com.example.app");
        idle(50);
        assertFalse(page.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        // closePage on the activity's InstallerViewModel closes the page, and idle(0) runs the
        // tasks that are already queued.
        new ViewModelProvider(page).get(InstallerViewModel.class).closePage();
        idle(0);
        assertTrue(page.isFinishing());

        JoinActivity waiting = start(trusted, "com.example.app");
        idle(50);
        // Waiting getTransPageWaitTime ms past the first 50 ms must finish the second page on its
        // own, still without forwarding.
        idle(RemoteSettings.instance.getTransPageWaitTime());
        assertTrue(waiting.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void scanCheckOnRemotelyAndOffLocallySendsToTheRiskDialog() {
        // Remote check on and local check off sends the page to RiskDialogActivity, carrying the
        // same two extras.
        RemoteSettings.getPrefs().putString("enableScanCheck", "true");
        AppSettings.getInstance().setScanCheckEnabled(false);
        JoinActivity page = start("com.untrusted.store", "com.example.app");
        idle(50);
        assertTrue(page.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(RiskDialogActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("com.example.app", next.getStringExtra("pkgname"));
        assertEquals("com.untrusted.store", next.getStringExtra("installerPkgName"));
    }
}
