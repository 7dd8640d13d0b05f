/*
 * Queries SystemAdContentProvider through the content resolver. The splashEnable path must return
 * a cursor with no rows whose extras carry splash_ad_enable, true only while the ad recommend
 * switch is 1. Any other path must return null.
 */
package com.miui.global.packageinstaller;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import app.prefs.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SystemAdContentProviderTest {
    private static final String AUTHORITY = "com.miui.global.packageinstaller.splashAd";

    private static Cursor query(String path) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        return resolver.query(Uri.parse("content://" + AUTHORITY + "/" + path), null, null, null, null);
    }

    @Test
    public void splashEnableCarriesTheAdSwitchInItsExtrasAndOtherPathsGiveNull() {
        Robolectric.setupContentProvider(SystemAdContentProvider.class, AUTHORITY);
        // Never set: the switch reads -1, so the splash ad is off.
        assertFalse(query("splashEnable").getExtras().getBoolean("splash_ad_enable"));
        AppSettings.getInstance().setAdsRecommendEnable(1);
        Cursor cursor = query("splashEnable");
        assertTrue(cursor.getExtras().getBoolean("splash_ad_enable"));
        // The answer travels only in the extras; the cursor itself has no rows.
        assertFalse(cursor.moveToFirst());
        AppSettings.getInstance().setAdsRecommendEnable(0);
        assertFalse(query("splashEnable").getExtras().getBoolean("splash_ad_enable"));
        assertNull(query("other"));
    }
}
