/*
 * Finds an installed APK with one specific package name and returns the string stored under its
 * channel_key meta-data entry. findChannel tries two fixed APK paths first, then walks two app
 * directories recursively. Each candidate goes to parseChannel, which reads the archive's
 * meta-data through PackageManager and passes it to readChannelKey.
 */
package app.helper

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import java.io.File

/**
 * 文件作用：从 MiPicks 预装 APK 的 meta-data 中读取渠道号
 */
object ChannelReader {

    @JvmStatic
    fun findChannel(context: Context): String? {
        val primaryApkPaths = arrayOf(
            "/product/app/MIUIMiPicks/MIUIMiPicks.apk",
            "/system/app/MiPicks/MiPicks.apk",
        )
        for (path in primaryApkPaths) {
            val channel = File(path)
            // The first fixed path that exists decides the result, even when that result is null
            // or empty, so the directory walk never runs.
            if (channel.exists()) return parseChannel(context, channel)
        }

        val miPicksDirs = arrayOf("/product/app", "/system/app")
        for (path in miPicksDirs) {
            val miPicks = File(path)
            if (!miPicks.exists() || !miPicks.isDirectory) continue
            for (file in miPicks.walk().filter { it.isApkFile() }) {
                // Only a non-null result stops the walk; APKs with another package name, or APKs
                // that fail to parse, yield null and are skipped.
                parseChannel(context, file)?.let { return it }
            }
        }
        return null
    }

    private fun File.isApkFile(): Boolean {
        return isFile && extension.equals("apk", ignoreCase = true)
    }

    private fun parseChannel(context: Context, apkFile: File): String? {
        try {
            val packageInfo =
                context.packageManager.getPackageArchiveInfo(apkFile.path, PackageManager.GET_META_DATA)
                    ?: return null
            val appInfo = packageInfo.applicationInfo
            if (appInfo == null || appInfo.packageName != "com.xiaomi.mipicks") return null
            Log.d(TAG, "base APK path：${apkFile.absolutePath}")
            return readChannelKey(appInfo.metaData)
        } catch (e: Exception) {
            Log.e(TAG, "parse fail：${apkFile.name} - ${e.message}")
            return null
        }
    }

    private fun readChannelKey(metaData: Bundle?): String {
        metaData?.getString("channel_key")?.let {
            Log.d(TAG, "成功获取channel_key：$it")
            return it
        }
        Log.d(TAG, "未找到channel_key")
        // Returns empty rather than null, so a matching APK without the key still ends the search.
        return ""
    }

    private const val TAG = "BaseChannelUtil"
}
