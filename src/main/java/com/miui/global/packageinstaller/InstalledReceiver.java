package com.miui.global.packageinstaller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.helper.InstallerNotifier;

/**
 * Receives the package manager's "installed" notification (the Android Go path, sent to this
 * component by name with the extras installed, installerPackageName, REPLACING and observer) and
 * hands it to InstallerNotifier.
 */
public class InstalledReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        InstallerNotifier.notifyInstalled(context, intent);
    }
}
