/*
 * Handles an install-complete intent. It reads the installed package and installer names, works
 * out whether the app already existed, and logs the result. It then passes this to the scan
 * interceptor chain, which may stop the flow. Otherwise it asks CloseInstallerHandler to close the
 * installer, handing it a Messenger around the observer binder when the intent carries one.
 */
package app.helper;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;

import app.scan.interrupt.CloseInstallerHandler;
import app.scan.interrupt.ScanInterceptorChain;

public abstract class InstallerNotifier {

    public static void notifyInstalled(Context context, Intent intent) {
        if (intent == null) return;
        String successInstalled = intent.getStringExtra("installed");
        String installerPkgName = intent.getStringExtra("installerPackageName");
        // The REPLACING extra wins when present. Only without it, and only for the one installer
        // package compared below, is the update status looked up with PiBusinessUtil; for other
        // installers it stays false.
        boolean hasExist = false;
        // Whether the package was already installed before this install
        if (intent.hasExtra("android.intent.extra.REPLACING")) {
            hasExist = intent.getBooleanExtra("android.intent.extra.REPLACING", false);
        } else if (("com.android.vending").equals(installerPkgName)) {
            hasExist = PiBusinessUtil.isAppUpdated(context, successInstalled);
            Log.i("PI-InstallerScan", "check app is replaceInstall :  " + hasExist);
        }

        Log.i("PI-InstallerScan", "Post-notify PI installed "
                + successInstalled + " installer is " + installerPkgName
                + " requiredInstaller is " + intent.getStringExtra("requiredInstallerPackage")
                + " pkgName is " + successInstalled
                + " , hasExistBefore:   " + hasExist);

        // Nothing further runs without an installer package name, though the log above is still
        // written.
        if (TextUtils.isEmpty(installerPkgName)) {
            return;
        }
        InstallReceiverUtils.handleReplacingExtra(intent);
        notifyPms(context, successInstalled, installerPkgName, hasExist, intent);
    }

    private static void notifyPms(Context context, String pkgName, String installerPkgName,
                                  boolean hasExistBefore, Intent intent) {
        if (ScanInterceptorChain.shouldInterruptScan(installerPkgName, pkgName, hasExistBefore)) {
            return;
        }
        Log.i("PI-InstallerScan", "prepare to notice pms");
        IBinder pmObserver = IntentCompat.getIBinderExtra(intent, "observer");
        Log.i("PI-InstallerScan", "observer IBinder from pms is:" + pmObserver);
        Messenger observerMessenger = null;
        // A null observer leaves the Messenger null, and the close request is still made.
        if (pmObserver != null) {
            observerMessenger = new Messenger(pmObserver);
        }
        new CloseInstallerHandler().requestClose(context, observerMessenger, installerPkgName, pkgName);
    }

}
