/*
 * Shows an install confirmation dialog for one package, with its label, version and icon, plus a
 * second dialog that asks before the user abandons the install. onCreate takes openFrom, the
 * installer and the package name from saved state or from the intent, then showInstallDialog
 * builds and shows the main dialog. The install button hands off to
 * MarketIntents.startScanActivity. The cancel button shows riskDialog: its quit button closes both
 * dialogs and finishes, while its stay button closes only itself and clears the field so the next
 * cancel builds a fresh one. Any dismissal of the main dialog finishes the activity, and L_2.a is
 * called with this activity in onCreate, onResume and onConfigurationChanged.
 */
package com.miui.global.packageinstaller.activity

import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.base.BaseFragmentActivity
import app.base.DrawableIds
import app.base.LayoutIds
import app.base.StringIds
import app.base.ViewIds
import app.helper.MarketIntents
import miuix.appcompat.app.AlertDialog
import miuix.appcompat.app.L_2
import themes.ThemeIds

class RiskDialogActivity : BaseFragmentActivity() {
    /**
     * The main install dialog. Its dismiss listener finishes the activity.
     */
    private var dialog: AlertDialog? = null
    /**
     * Null until built, and cleared when either of its buttons is pressed, which tells the cancel
     * handler to build it again.
     */
    private var riskDialog: AlertDialog? = null
    /**
     * These initial values are always replaced in onCreate, by restoreState after recreation or by
     * readIntentExtras on a fresh start.
     */
    private var openFrom = "security_center_old"
    private var installerPkgName = "unknown"
    private var pkgName = "unknown"

    private fun buildRiskDialog() {
        val self = this
        // Quit closes both dialogs and ends the activity. Stay closes only this dialog and leaves
        // the install dialog open.
        riskDialog = AlertDialog.Builder(this).setTitle(StringIds.riskDialogTitle).setMessage(StringIds.riskDialogMessage).setPositiveButton(StringIds.riskDialogQuit) { dialogInterface, which ->
            self.dialog?.dismiss()
            self.riskDialog = null
            dialogInterface.dismiss()
            self.finish()
        }.setNegativeButton(StringIds.riskDialogStay) { dialogInterface, which ->
            dialogInterface.dismiss()
            // With the field null, the next cancel press builds a new risk dialog before showing
            // it.
            self.riskDialog = null
        }.create()
    }

    private fun showInstallDialog(installer: String, pkg: String) {
        // The header view becomes the dialog's custom title and the content view its body.
        val layout = layoutInflater.inflate(LayoutIds.riskDialogHeader, null)
        val contentLayout = layoutInflater.inflate(LayoutIds.riskDialogContent, null)
        // A package that is not installed shows an empty name and version instead of failing.
        val packageInfo = try {
            packageManager.getPackageInfo(pkg, 8192)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
        val appInfo = packageInfo?.applicationInfo
        val appLabel = appInfo?.let { packageManager.getApplicationLabel(it).toString() } ?: ""
        contentLayout.findViewById<TextView>(ViewIds.appName).text = appLabel
        val versionView = contentLayout.findViewById<TextView>(ViewIds.appVersion)
        // versionFormat takes one argument, which String.format fills with versionName or with an
        // empty string when no package info was found.
        val versionText = contentLayout.context.getString(StringIds.versionFormat)
        val versionName = String.format(versionText, packageInfo?.versionName ?: "")
        versionView.text = versionName
        try {
            // Any exception from the icon lookup hides the icon view instead of stopping the
            // dialog setup.
            val icon = packageManager.getApplicationIcon(pkg)
            contentLayout.findViewById<ImageView>(ViewIds.appIcon).setImageDrawable(icon)
        } catch (e: Exception) {
            contentLayout.findViewById<ImageView>(ViewIds.appIcon).visibility = View.GONE
        }

        val self = this
        // startInstall also passes along the openFrom value set in onCreate, so the scan screen
        // gets the same entry point this dialog received.
        contentLayout.findViewById<Button>(ViewIds.installButton).setOnClickListener { view ->
            self.startInstall(installer, pkg)
            self.dialog?.dismiss()
            self.finish()
        }
        contentLayout.findViewById<Button>(ViewIds.cancelButton).setOnClickListener { view ->
            if (self.riskDialog == null) {
                self.buildRiskDialog()
            }
            self.riskDialog?.show()
        }

        // Built ahead of time, so the first cancel press can show it directly.
        buildRiskDialog()
        // setCancelable(true) together with setCanceledOnTouchOutside(false) below lets the back
        // key close the dialog but not a tap outside it.
        dialog = AlertDialog.Builder(this, ThemeIds.dialogTheme)
            .setIcon(DrawableIds.installDialogIcon)
            .setCancelable(true)
            .setCustomTitle(layout)
            .setView(contentLayout)
            .create()
        // Any dismissal of the main dialog, whether by the back key or by code, ends the activity.
        dialog?.setOnDismissListener { di ->
            self.finish()
        }
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.show()
    }

    private fun startInstall(installer: String, pkg: String) {
        MarketIntents.startScanActivity(this, installer, pkg, false, openFrom)
    }

    /**
     * 从 intent 中读取传入的参数
     */
    private fun readIntentExtras() {
        // Each missing extra gets a default. A missing package name falls back to a fixed package
        // name rather than to "unknown".
        openFrom = intent.getStringExtra("openFrom") ?: "security_center_old"
        pkgName = intent.getStringExtra("pkgname") ?: "com.xiaomi.discover"
        installerPkgName = intent.getStringExtra("installerPkgName") ?: "unknown"
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // L_2.a is called with this activity again after a configuration change, as it is in
        // onCreate and onResume.
        L_2.a(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        L_2.a(this)
        // 恢复状态
        if (savedInstanceState != null) {
            restoreState(savedInstanceState)
        }
        // Intent extras are read only on a fresh start. After recreation the saved values are
        // used, so the two paths never both run.
        if (savedInstanceState == null) {
            readIntentExtras()
        }
        // Runs on every creation, so after recreation a new dialog is built and shown from the
        // restored values.
        showInstallDialog(installerPkgName, pkgName)
    }

    override fun onResume() {
        super.onResume()
        L_2.a(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // 保存状态
        outState.putString("state_open_from", openFrom)
        outState.putString("state_installer", installerPkgName)
        outState.putString("state_pkg_name", pkgName)
    }

    private fun restoreState(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) return
        // Keys match onSaveInstanceState, and each default matches readIntentExtras, so a missing
        // key gives the same value as a missing extra.
        openFrom = savedInstanceState.getString("state_open_from", "security_center_old")
        installerPkgName = savedInstanceState.getString("state_installer", "unknown")
        pkgName = savedInstanceState.getString("state_pkg_name", "com.xiaomi.discover")
    }

    companion object
}
