package com.miui.global.packageinstaller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Spinner;

import app.base.ViewIds;
import app.scan.interrupt.ScanDebugSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class ScanInterruptDebugActivityTest {
    @Test
    public void spinnerSetsTheCheckOverrideOnlyOnADebugBuild() {
        ShadowBuild.setType("user");
        assertTrue(Robolectric.buildActivity(ScanInterruptDebugActivity.class).setup().get().isFinishing());

        ShadowBuild.setType("userdebug");
        ScanInterruptDebugActivity activity = Robolectric.buildActivity(ScanInterruptDebugActivity.class).setup().get();
        Spinner cts = activity.findViewById(ViewIds.cts_spinner);
        assertEquals("TRUE", cts.getItemAtPosition(1).toString());
        cts.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.TRUE, ScanDebugSettings.getPackageOverride("cts"));
        cts.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ScanDebugSettings.getPackageOverride("cts"));
    }
}
