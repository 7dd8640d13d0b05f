/*
 * Tests ScanInterceptorChain.interceptInstall, which returns 0 when no check applies and otherwise
 * the code of the first check that does, and also tests isTrustedInstaller. Each test sets device
 * facts through Robolectric: packages in the shadow package manager, system and secure settings,
 * system properties, debug overrides in ScanDebugSettings, and the protect start time in
 * AppSettings. Before each test, setup turns global debug logging off and resets the protect start
 * to 0. Decisions are logged under the PubSub tag, with the result and a bit mask of the checks.
 */
package app.scan.interrupt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import app.config.RemoteSettings;
import app.prefs.AppSettings;

import com.miui.global.packageinstaller.ScanApp;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class ScanInterceptorChainTest {
    private static final String PKG = "com.example.app";
    /** An installer on no list. */
    private static final String OTHER = "com.other.store";

    @Before
    public void setUp() {
        // Overrides only take effect while global logging is on, so starting with it off keeps
        // them inactive until a test turns it on.
        ScanDebugSettings.setGlobalLogEnabled(false);
        // A start of 0 is a fresh device that is still inside the protect time until a test moves
        // the start back.
        AppSettings.getInstance().setGoogleProtectStart(0);
    }

    private static void install(String pkg, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.uid = 10100;
        // The uid value is arbitrary here; the flags decide whether the package counts as a system
        // app.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(ScanApp.getInstance().getPackageManager()).installPackage(info);
    }

    private static void protectTimeOver() {
        // Moving the start 31 days back puts the device outside the protect time, so check 9 no
        // longer answers.
        AppSettings.getInstance().setGoogleProtectStart(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(31));
    }

    @Test
    public void firstNonZeroCheckDecidesAndIsTracked() {
        // A fresh device is still inside the protect time.
        assertEquals(9, ScanInterceptorChain.interceptInstall(OTHER, PKG, false, 0));
        assertTrue(ShadowLog.getLogsForTag("PubSub").stream().anyMatch(l -> l.msg.startsWith("install_interception ")
                && l.msg.contains("page_package_name=" + PKG) && l.msg.contains("result=byProtectTime")));
        // The mask 1 << 8 | 1 << 10 is 256 + 1024 = 1280, so the summary must contain
        // interrupt_mask=1280.
        assertTrue(ShadowLog.getLogsForTag("PubSub").stream().anyMatch(l -> l.msg.startsWith("install_interception_summary ")
                && l.msg.contains("interrupt_mask=" + (1 << 8 | 1 << 10))));
        protectTimeOver();
        install(PKG, false);
        // With the time over and the package installed, no check applies and the result is 0.
        assertEquals(0, ScanInterceptorChain.interceptInstall(OTHER, PKG, false, 0));
    }

    @Test
    public void debugOverrideAnswersOnlyWhileTheSwitchIsOn() {
        protectTimeOver();
        install(PKG, false);
        ScanDebugSettings.setPackageOverride("os_build", true);
        // The os_build override is ignored while global logging is off, so the result stays 0;
        // once logging is on, the override gives 1.
        assertEquals(0, ScanInterceptorChain.interceptInstall(OTHER, PKG, false, 0));
        ScanDebugSettings.setGlobalLogEnabled(true);
        assertEquals(1, ScanInterceptorChain.interceptInstall(OTHER, PKG, false, 0));
        ScanDebugSettings.setPackageOverride("os_build", false);
        ScanDebugSettings.setPackageOverride("installer", true);
        // With os_build off and installer on, the installer override gives 7.
        assertEquals(7, ScanInterceptorChain.interceptInstall(OTHER, PKG, false, 0));
        // Setting null clears each override, including protect_time, so later calls see the real
        // checks.
        ScanDebugSettings.setPackageOverride("installer", null);
        ScanDebugSettings.setPackageOverride("protect_time", null);
        ScanDebugSettings.setPackageOverride("os_build", null);
    }

    @Test
    public void eachSettingOrDeviceFactDecidesItsCheck() {
        protectTimeOver();
        install(PKG, false);
        Settings.System.putInt(ScanApp.getInstance().getContentResolver(), "virus_scan_install", 0);
        // virus_scan_install set to 0 gives 2; it goes back to 1 before the next check.
        assertEquals(2, ScanInterceptorChain.interceptInstall(OTHER, PKG, false, 0));
        Settings.System.putInt(ScanApp.getInstance().getContentResolver(), "virus_scan_install", 1);

        Settings.Secure.putInt(ScanApp.getInstance().getContentResolver(), "scan_virus_from_play_store", 0);
        // With scan_virus_from_play_store at 0, only installs from com.android.vending give 4,
        // while another installer still gives 0.
        assertEquals(4, ScanInterceptorChain.interceptInstall("com.android.vending", PKG, false, 0));
        assertEquals(0, ScanInterceptorChain.interceptInstall(OTHER, PKG, false, 0));
        Settings.Secure.putInt(ScanApp.getInstance().getContentResolver(), "scan_virus_from_play_store", 1);

        // This package name alone gives 5, with no setting changed.
        assertEquals(5, ScanInterceptorChain.interceptInstall(OTHER, "com.google.android.apps.messaging", false, 0));

        ShadowSystemProperties.override("ro.carrier.whitelist", "com.carrier.app, " + PKG);
        // PKG appears in the comma-separated whitelist after a space, and it still gives 6.
        assertEquals(6, ScanInterceptorChain.interceptInstall(OTHER, PKG, false, 0));
        ShadowSystemProperties.override("ro.carrier.whitelist", "");

        // The device's tier is read once per process.
        ShadowSystemProperties.override("ro.com.miui.rsa.feature", "tier2");
        String listed = RemoteSettings.instance.getRsaInstallers()[0];
        // On a tier2 device, the first entry of RemoteSettings' installer list gives 8 and an
        // unlisted installer gives 0.
        assertEquals(8, ScanInterceptorChain.interceptInstall(listed, PKG, false, 0));
        assertEquals(0, ScanInterceptorChain.interceptInstall(OTHER, PKG, false, 0));

        install("com.vendor.preinstalled", true);
        // A system-flagged package gives 10, and a package the package manager does not know gives
        // 11.
        assertEquals(10, ScanInterceptorChain.interceptInstall(OTHER, "com.vendor.preinstalled", false, 0));
        assertEquals(11, ScanInterceptorChain.interceptInstall(OTHER, "com.not.installed", false, 0));
    }

    @Test
    public void protectTimeKeepsTheEarliestFirstSeenTime() {
        long old = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(20);
        install(PKG, false);
        // A first-seen time 20 days back replaces the stored start of 0, and the result is 0.
        assertEquals(0, ScanInterceptorChain.interceptInstall(OTHER, PKG, false, old));
        // A later first-seen time does not move the start forward again.
        assertEquals(0, ScanInterceptorChain.interceptInstall(OTHER, PKG, false, System.currentTimeMillis()));
        assertEquals(old, AppSettings.getInstance().getGoogleProtectStart());
    }

    @Test
    public void trustedInstallerNeedsATierDeviceAndAListedInstaller() {
        ShadowSystemProperties.override("ro.com.miui.rsa.feature", "tier1");
        // With tier1 set, the first listed installer gives true; an unlisted installer or null
        // gives false.
        assertTrue(ScanInterceptorChain.isTrustedInstaller(RemoteSettings.instance.getRsaInstallers()[0]));
        assertFalse(ScanInterceptorChain.isTrustedInstaller(OTHER));
        assertFalse(ScanInterceptorChain.isTrustedInstaller(null));
    }
}
