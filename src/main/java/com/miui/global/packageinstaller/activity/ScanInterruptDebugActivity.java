/*
 * Shows a debug screen whose switch and spinners read and write scan-interrupt overrides kept in
 * ScanDebugSettings. onCreate runs a gate check first and closes the activity at once if it fails.
 * Otherwise it inflates the layout, binds the global switch, then calls setupSpinner once per
 * override key. Each spinner offers three positions that booleanToPosition and positionToBoolean
 * convert to and from a nullable Boolean, and every selection is written back at once.
 */
package com.miui.global.packageinstaller.activity;

import app.scan.interrupt.ScanDebugSettings;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import app.base.BaseFragmentActivity;
import app.base.AttrIds;
import app.base.LayoutIds;
import app.base.StringIds;
import app.base.ViewIds;

public class ScanInterruptDebugActivity extends BaseFragmentActivity {
    /**
     * The switch starts from the stored flag, and each toggle is written straight through with no
     * separate save step.
     */
    private void initInterruptSwitch() {
        Switch aSwitch = findViewById(ViewIds.interrupt_switch);
        aSwitch.setChecked(ScanDebugSettings.isGlobalLogEnabled());
        aSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> ScanDebugSettings.setGlobalLogEnabled(isChecked));
    }

    /**
     * The options resource must list its entries in the order no override, true, false, because
     * the stored value is derived from the position and not from the label.
     */
    private void setupSpinner(int id, String key) {
        Spinner spinner = findViewById(id);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, AttrIds.INTERRUPT_OPTIONS,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        Boolean value = ScanDebugSettings.getPackageOverride(key);
        // The stored value is selected before the listener is attached. For null, true and false
        // the two mapping methods are inverses, so a callback for this first position writes back
        // the value already stored.
        spinner.setSelection(booleanToPosition(value));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                ScanDebugSettings.setPackageOverride(key, positionToBoolean(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Only positions 1 and 2 give a concrete Boolean; position 0, or any other position, gives
     * null, the "no override" choice.
     */
    private Boolean positionToBoolean(int position) {
        Boolean value;
        if (position == 1) {
            value = Boolean.TRUE;
        } else if (position == 2) {
            value = Boolean.FALSE;
        } else {
            value = null;
        }
        return value;
    }

    private int booleanToPosition(Boolean enable) {
        int position;
        if (enable == null) {
            position = 0;
        } else if (enable) {
            position = 1;
        } else {
            position = 2;
        }
        return position;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returning before setContentView when the check fails means the findViewById calls below
        // never run without a layout.
        if (!miuix.autodensity.m_2.b()) {
            Toast.makeText(this, StringIds.debug_unavailable, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        setContentView(LayoutIds.activity_scan_interrupt_debug);

        initInterruptSwitch();
        // Each string key decides which stored override its spinner reads and writes, so renaming
        // a key points that spinner at a different entry.
        setupSpinner(ViewIds.os_build_spinner, "os_build");
        setupSpinner(ViewIds.sc_scan_toggle_spinner, "sc_scan_toggle");
        setupSpinner(ViewIds.cts_spinner, "cts");
        setupSpinner(ViewIds.gp_scan_toggle_spinner, "gp_scan_toggle");
        setupSpinner(ViewIds.protect_time_spinner, "protect_time");
        setupSpinner(ViewIds.trust_app_spinner, "trust_app");
        setupSpinner(ViewIds.vodafone_white_spinner, "vodafone_white");
        setupSpinner(ViewIds.installer_spinner, "installer");
        setupSpinner(ViewIds.rsa_spinner, "rsa");
        setupSpinner(ViewIds.pre_installed_app_spinner, "pre_installed_app");
    }
}
