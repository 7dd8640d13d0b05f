package app.permission

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.PermissionInfo
import com.miui.global.packageinstaller.ScanApp

/** A permission the system knows, with the label it shows to the user. */
class PermissionInfo2(val name: String, val label: String)

/** Labels and risk classes of the permissions a package requests. */
object PermissionInfoUtils {
    /** Permissions that reach messages, calls, other apps' windows or installs. */
    private val riskyPermissions = setOf(
        "android.permission.READ_SMS", "android.permission.SEND_SMS", "android.permission.RECEIVE_SMS",
        "android.permission.READ_CALL_LOG", "android.permission.WRITE_CALL_LOG",
        "android.permission.PROCESS_OUTGOING_CALLS", "android.permission.SYSTEM_ALERT_WINDOW",
        "android.permission.REQUEST_INSTALL_PACKAGES", "android.permission.BIND_ACCESSIBILITY_SERVICE",
    )

    /** Every permission the package manager knows, grouped or not, by name. */
    @JvmStatic
    fun getPermissionInfoMap(context: Context): Map<String, PermissionInfo2> {
        val pm = context.packageManager
        val groups = mutableListOf<String?>(null)
        pm.getAllPermissionGroups(0).mapTo(groups) { it.name }
        val map = LinkedHashMap<String, PermissionInfo2>()
        for (group in groups) {
            val infos = try {
                pm.queryPermissionsByGroup(group, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                continue
            }
            for (info in infos) {
                map[info.name] = PermissionInfo2(info.name, info.loadLabel(pm).toString())
            }
        }
        return map
    }

    /** Whether the permission's protection level is dangerous (a runtime permission). */
    @JvmStatic
    fun isDangerous(permission: String): Boolean = try {
        val info = ScanApp.getAppContext().packageManager.getPermissionInfo(permission, 0)
        info.protectionLevel and PermissionInfo.PROTECTION_MASK_BASE == PermissionInfo.PROTECTION_DANGEROUS
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    @JvmStatic
    fun isRisky(permission: String): Boolean = permission in riskyPermissions
}
