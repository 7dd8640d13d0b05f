/*
 * Opens SettingsActivity with an installer extra and clicks its preferences. It checks the privacy
 * link intent, the move to the advanced ScanSettingsFragment, and what each checkbox writes to
 * AppSettings or SecureSettings. shown() returns the fragment currently held in
 * android.R.id.content, so after a navigation click the main looper must be idled before it
 * returns the new fragment. The visibility of the scan service preference depends on both the
 * installer extra and the scan_virus_from_play_store setting.
 */
package com.miui.global.packageinstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;

import app.analytics2.PrivacyUtils;
import app.base.ScanSettingsFragment;
import app.base.StringIds;
import app.prefs.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import settings.SecureSettings;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private SettingsActivity start(String installer) {
        Intent intent = new Intent(app, SettingsActivity.class).putExtra("installer", installer);
        SettingsActivity page = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // Idling lets the initial fragment transaction commit, so shown() finds the fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    private static PreferenceFragmentCompat shown(SettingsActivity page) {
        return (PreferenceFragmentCompat) page.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static PreferenceFragmentCompat openAdvanced(SettingsActivity page) {
        // The click replaces the fragment. The idle that follows commits the transaction before
        // shown() is read again.
        shown(page).findPreference("pref_key_advance").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shown(page);
    }

    @Test
    public void privacyLinkAdvancedPageAndTheThreeCheckboxes() {
        SettingsActivity page = start("com.android.vending");
        shown(page).findPreference("pref_key_about_privacy").performClick();
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The privacy entry must fire a VIEW intent whose data string equals
        // PrivacyUtils.buildUserAgent().
        assertEquals(PrivacyUtils.buildUserAgent(), link.getDataString());

        PreferenceFragmentCompat advanced = openAdvanced(page);
        assertTrue(advanced instanceof ScanSettingsFragment);
        assertEquals(app.getString(StringIds.scanSettingsTitle), page.getTitle().toString());

        CheckBoxPreference recommend = advanced.findPreference("pref_key_recommend");
        recommend.performClick();
        // Each click toggles the recommend switch, so two clicks go from 1 back to 0.
        assertEquals(1, AppSettings.getInstance().getAdsRecommendEnable());
        recommend.performClick();
        assertEquals(0, AppSettings.getInstance().getAdsRecommendEnable());

        // With installer com.android.vending the scan service entry is visible. Its play checkbox
        // starts checked, and one click stores false under scan_virus_from_play_store, whose
        // default is true.
        assertTrue(advanced.findPreference("pref_key_scan_service").isVisible());
        CheckBoxPreference play = advanced.findPreference("pref_key_scan_google_play");
        assertTrue(play.isChecked());
        play.performClick();
        assertFalse(SecureSettings.getBoolean(app.getContentResolver(), "scan_virus_from_play_store", true));

        CheckBoxPreference scanCheck = advanced.findPreference("pref_key_enable_scan_check");
        // Reading the value before clicking makes the check hold whatever state earlier code left
        // behind.
        boolean before = AppSettings.getInstance().isScanCheckEnabled();
        scanCheck.performClick();
        assertEquals(!before, AppSettings.getInstance().isScanCheckEnabled());
    }

    @Test
    public void playScanSettingShowsForPlayInstallsOrWhenItIsOff() {
        // For another installer the entry stays hidden while the setting has its default, and it
        // appears once the setting is stored as false.
        assertFalse(openAdvanced(start("com.other.store")).findPreference("pref_key_scan_service").isVisible());
        SecureSettings.putBoolean(app.getContentResolver(), "scan_virus_from_play_store", false);
        assertTrue(openAdvanced(start("com.other.store")).findPreference("pref_key_scan_service").isVisible());
    }
}
