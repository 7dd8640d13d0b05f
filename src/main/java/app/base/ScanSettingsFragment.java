/*
 * Shows a preference screen for scan options and writes each checkbox change straight to its
 * backing store. onAttach keeps the host SettingsActivity. onCreatePreferences then inflates the
 * XML, binds three checkboxes to their stored values and sets their visibility. onPreferenceChange
 * routes each toggle by comparing the Preference object itself. Ad recommendation and the
 * scan-check flag are stored in the AppSettings singleton, while Play Store scanning is stored in
 * a secure system setting. Turning off recommendation or Play Store scanning also sends a stats
 * event.
 */
package app.base;

import app.analytics2.InstallerStats;

import app.config.RemoteSettings;

import app.prefs.AppSettings;

import settings.SecureSettings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import device.DeviceLevel;

import com.miui.global.packageinstaller.SettingsActivity;

public class ScanSettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {
    private final String scanServiceKey;
    private final String scanGooglePlayKey;
    private final String enableScanCheckKey;
    protected final String recommendKey;
    private PreferenceCategory scanServiceCategory;
    private CheckBoxPreference scanGooglePlayPref;
    private CheckBoxPreference enableScanCheckPref;
    private CheckBoxPreference recommendPref;
    private AppSettings securitySettings;
    private SettingsActivity settingsActivity;

    public ScanSettingsFragment() {
        // These key strings match the literals that findPreference repeats inline below, so
        // renaming a key in the XML means changing both places.
        scanServiceKey = "pref_key_scan_service";
        scanGooglePlayKey = "pref_key_scan_google_play";
        enableScanCheckKey = "pref_key_enable_scan_check";
        recommendKey = "pref_key_recommend";
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The cast holds because this listener is set only on CheckBoxPreferences, whose new value
        // is a Boolean.
        boolean isChecked = ((Boolean) newValue).booleanValue();
        if (preference == recommendPref) {
            // The value is stored as 1 or 0. onCreatePreferences reads it back with > 0, so any
            // positive stored value shows as checked.
            securitySettings.setAdsRecommendEnable(isChecked ? 1 : 0);
            if (isChecked) {
                // Returning true in every branch accepts the change, so the checkbox keeps its new
                // state.
                return true;
            }
            InstallerStats.reportScanCloseAds();
            return true;
        }
        if (preference == scanGooglePlayPref) {
            SecureSettings.putBoolean(getActivity().getContentResolver(), "scan_virus_from_play_store", isChecked);
            if (isChecked) {
                return true;
            }
            InstallerStats.reportScanCloseGp();
            return true;
        } else if (preference != enableScanCheckPref) {
            return true;
        } else {
            securitySettings.setScanCheckEnabled(isChecked);
            return true;
        }
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String key) {
        addPreferencesFromResource(StyleIds.scanSettingsPreferences);
        ((SettingsActivity) getActivity()).setActionBarTitle(getString(StringIds.scanSettingsTitle));
        securitySettings = AppSettings.getInstance();
        // If the XML lacks any of these keys, findPreference returns null, and the listener and
        // setChecked calls below throw NullPointerException.
        scanServiceCategory = (PreferenceCategory) findPreference("pref_key_scan_service");
        scanGooglePlayPref = (CheckBoxPreference) findPreference("pref_key_scan_google_play");
        enableScanCheckPref = (CheckBoxPreference) findPreference("pref_key_enable_scan_check");
        scanGooglePlayPref.setOnPreferenceChangeListener(this);
        // The value defaults to true when the secure setting has never been written, so Play Store
        // scanning counts as on.
        boolean scanGoogle = SecureSettings.getBoolean(getActivity().getContentResolver(), "scan_virus_from_play_store", true);
        scanGooglePlayPref.setChecked(scanGoogle);
        CheckBoxPreference p = (CheckBoxPreference) findPreference("pref_key_recommend");
        recommendPref = p;
        p.setOnPreferenceChangeListener(this);
        recommendPref.setChecked(securitySettings.getAdsRecommendEnable() > 0);
        // Needs settingsActivity from onAttach, which runs before preferences are created. It is
        // shown when a scan service exists or Play scanning is off.
        scanServiceCategory.setVisible(settingsActivity.hasScanService() || !scanGoogle);
        // Whether this checkbox appears depends on remote configuration, while its checked state
        // comes from local AppSettings.
        enableScanCheckPref.setVisible(RemoteSettings.instance.isEnableScanCheck());
        enableScanCheckPref.setChecked(AppSettings.getInstance().isScanCheckEnabled());
        enableScanCheckPref.setOnPreferenceChangeListener(this);
    }

    @Override
    public void onAttach(Context base) {
        super.onAttach(base);
        // This cast throws ClassCastException if the fragment is hosted by any other activity.
        settingsActivity = (SettingsActivity) base;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // When the device level is below 2, the legacy background is used.
        if (DeviceLevel.get() < 2) {
            view.setBackgroundResource(ColorIds.legacySettingsBackground);
        } else {
            view.setBackgroundResource(ColorIds.settingsBackground);
        }
        return view;
    }
}
