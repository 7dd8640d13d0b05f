package com.miui.global.packageinstaller;

import android.os.Bundle;

import app.base.BaseFragmentActivity;
import app.base.ScanSettingsFragment;
import app.base.SettingsFragment;

/**
 * Settings screen opened from the scan pages with the installer of the scanned package (extra
 * "installer"). It shows SettingsFragment, and ScanSettingsFragment once the advanced entry is
 * clicked.
 */
public class SettingsActivity extends BaseFragmentActivity {
    private String installer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        installer = getIntent().getStringExtra("installer");
        if (savedInstanceState == null) {
            startFragment(SettingsFragment.class);
        }
    }

    @Override
    public int getContainerId() {
        return android.R.id.content;
    }

    public void openAdvanceSettings() {
        startFragment(ScanSettingsFragment.class);
    }

    public void setActionBarTitle(String title) {
        setTitle(title);
    }

    /**
     * Whether the installer of the scanned package runs its own scan service: Google Play does,
     * and only its installs are affected by the Play-scan setting.
     */
    public boolean hasScanService() {
        return "com.android.vending".equals(installer);
    }
}
