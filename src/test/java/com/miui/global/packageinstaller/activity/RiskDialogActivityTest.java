/*
 * Starts RiskDialogActivity for a package and drives the dialog it shows. The dialog takes its
 * label and version from the package manager. The install button forwards to ScanActivity with the
 * same pkgname and installerPkgName and finishes the page. The cancel button opens a second
 * AlertDialog: its negative button returns to the install dialog, and its positive button finishes
 * the page. ShadowDialog.getLatestDialog is read right after each action, because each new dialog
 * replaces the latest one.
 */
package com.miui.global.packageinstaller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.base.StringIds;
import app.base.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RiskDialogActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private RiskDialogActivity start(String pkg) {
        Intent intent = new Intent(app, RiskDialogActivity.class).putExtra("pkgname", pkg)
                .putExtra("installerPkgName", "com.other.store").putExtra("openFrom", "security_center_new");
        // After setup, idling the main looper lets the dialog finish showing before the tests look
        // it up.
        RiskDialogActivity page = Robolectric.buildActivity(RiskDialogActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    @Test
    public void dialogShowsTheAppAndInstallStartsTheScanPageWithTheSameExtras() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.app";
        info.versionName = "1.2";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.example.app";
        // The non-localized label is what the dialog's app name field shows, here "Example".
        info.applicationInfo.nonLocalizedLabel = "Example";
        shadowOf(app.getPackageManager()).installPackage(info);

        RiskDialogActivity page = start("com.example.app");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Example", ((TextView) dialog.findViewById(ViewIds.appName)).getText().toString());
        // The version text is the versionFormat string with "1.2" filled in.
        assertEquals(String.format(app.getString(StringIds.versionFormat), "1.2"),
                ((TextView) dialog.findViewById(ViewIds.appVersion)).getText().toString());
        dialog.findViewById(ViewIds.installButton).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("com.example.app", next.getStringExtra("pkgname"));
        assertEquals("com.other.store", next.getStringExtra("installerPkgName"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void cancelAsksToQuitOrStayAndAMissingPackageDoesNotCrash() {
        RiskDialogActivity page = start("com.missing.app");
        Dialog install = ShadowDialog.getLatestDialog();
        // An uninstalled package leaves the name empty instead of crashing the page.
        assertEquals("", ((TextView) install.findViewById(ViewIds.appName)).getText().toString());

        install.findViewById(ViewIds.cancelButton).performClick();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancel must open a separate prompt rather than changing the install dialog.
        assertNotSame(install, prompt);
        // The negative button closes only the prompt; the install dialog stays up and the page
        // keeps running.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prompt.isShowing());
        assertTrue(install.isShowing());
        assertFalse(page.isFinishing());

        install.findViewById(ViewIds.cancelButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }
}
