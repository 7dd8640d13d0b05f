/*
 * An installer counts as untrusted unless the channel and region check passes or the installer
 * appears in the slash-separated remote list.
 */
package app.helper

import app.config.RemoteSettings
import com.miui.global.packageinstaller.ScanApp

/**
 * 文件作用：判断安装来源是否不可信
 */
fun isFromUntrustedSource(installFrom: String?): Boolean {
    if (SystemInfo.isAllowedChannelAndRegion(ScanApp.getApplication())) {
        return false
    }
    return !RemoteSettings.instance.getNoGrabInstallList().split("/").contains(installFrom)
}
