/*
 * Starts DebugService with a caller, a package and an installer extra. It then reads the shadow
 * application's record of started activities to check that only the expected caller with a package
 * name leads to ScanActivity, with the package and installer passed on under ScanActivity's extra
 * names.
 */
package com.miui.global.packageinstaller.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.miui.global.packageinstaller.activity.ScanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DebugServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void start(String caller, String pkg) {
        Intent intent = new Intent(app, DebugService.class).putExtra("caller", caller)
                .putExtra("pkgName", pkg).putExtra("installer", "com.other.store");
        // The controller runs onCreate and then onStartCommand within this call, so any activity
        // start is already recorded when it returns.
        Robolectric.buildService(DebugService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void theDebugCallerStartsTheScanPage() {
        start("com.tools.picaller", "com.example.app");
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("com.example.app", next.getStringExtra("pkgname"));
        assertEquals("com.other.store", next.getStringExtra("installerPkgName"));
    }

    @Test
    public void anotherCallerOrNoPackageStartsNothing() {
        start("com.other.caller", "com.example.app");
        start("com.tools.picaller", null);
        // Neither the other caller nor the missing package name recorded a start, so the queue is
        // still empty after both calls.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
