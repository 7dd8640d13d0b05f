/*
 * Checks under Robolectric that the scan-interrupt debug page writes its switch and spinner
 * choices into the static ScanDebugSettings that ScanInterceptorChain reads, and that the page
 * finishes itself on a user build. Those settings are shared static state, so the After method
 * resets what the tests touch.
 */
package com.miui.global.packageinstaller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.Switch;

import app.base.ViewIds;
import app.scan.interrupt.ScanDebugSettings;
import app.scan.interrupt.ScanInterceptorChain;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class ScanInterruptDebugActivityTest {
    @After
    public void clearOverrides() {
        // Null clears the os_build override, the same state that spinner entry 0 leaves, so later
        // tests get the chain's normal answer.
        ScanDebugSettings.setPackageOverride("os_build", null);
        ScanDebugSettings.setGlobalLogEnabled(false);
    }

    @Test
    public void spinnerChoiceBecomesTheOverrideTheChainReads() {
        ScanInterruptDebugActivity page = Robolectric.buildActivity(ScanInterruptDebugActivity.class).setup().get();
        ((Switch) page.findViewById(ViewIds.interrupt_switch)).setChecked(true);
        Spinner osBuild = page.findViewById(ViewIds.os_build_spinner);
        // Entry 1 stores Boolean.TRUE under os_build, and with that override the chain answers 1
        // for an install from another installer.
        osBuild.setSelection(1);
        // Selection callbacks are delivered through the main looper, so it is idled before the
        // settings are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ScanDebugSettings.isGlobalLogEnabled());
        assertEquals(Boolean.TRUE, ScanDebugSettings.getPackageOverride("os_build"));
        assertEquals(1, ScanInterceptorChain.interceptInstall("com.other.store", "com.example.app", false, 0));

        osBuild.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ScanDebugSettings.getPackageOverride("os_build"));
    }

    @Test
    public void closesOnAUserBuild() {
        // With build type user, the activity is already finishing when setup returns.
        ShadowBuild.setType("user");
        assertTrue(Robolectric.buildActivity(ScanInterruptDebugActivity.class).setup().get().isFinishing());
    }
}
