package app.analytics2

import android.content.Context
import java.io.File

/** Clears what the app keeps: its preference files and its cache folder. */
object CacheCleaner {
    @JvmStatic
    fun clearAppData(context: Context) {
        val prefsDir = File(context.applicationInfo.dataDir, "shared_prefs")
        prefsDir.listFiles()?.forEach {
            context.getSharedPreferences(it.name.removeSuffix(".xml"), Context.MODE_PRIVATE).edit().clear().commit()
        }
        context.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
    }
}
