/*
 * Checks that the manifest's application is a ScanApp, that its static accessors return that same
 * instance and its application context, that app_name resolves to "Package installer", and that a
 * positive start time was recorded.
 */
package com.miui.global.packageinstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScanAppTest {
    @Test
    public void manifestApplicationIsScanAppAndAccessorsHandItBack() {
        ScanApp app = (ScanApp) RuntimeEnvironment.getApplication();
        assertSame(app, ScanApp.getInstance());
        assertSame(app, ScanApp.getApplication());
        assertSame(app.getApplicationContext(), ScanApp.getAppContext());
        assertEquals("Package installer", ScanApp.getContext().getString(R.string.app_name));
        assertTrue(ScanApp.getStartTime() > 0);
    }
}
