/*
 * Turns a byte count into a localized size string in GB, MB or KB, using 1024-based units and a
 * caller-chosen number of decimals.
 */
package app.helper

import app.base.StringIds
import com.miui.global.packageinstaller.ScanApp
import java.util.Locale

object FileSizeFormatter {

    private const val BYTES_PER_GB = 1024 * 1024 * 1024
    private const val BYTES_PER_MB = 1024 * 1024
    private const val BYTES_PER_KB = 1024

    @JvmStatic
    @JvmOverloads
    fun formatSize(bytes: Long, precision: Int = 1): String {
        // Negative sizes give an empty string, while zero falls through to the KB branch as 0.0.
        if (bytes < 0) return ""

        val value: String
        val unitRes: Int

        when {
            bytes > BYTES_PER_GB -> {
                value = String.format(Locale.ENGLISH, "%.${precision}f",
                    bytes * 1.0 / BYTES_PER_GB)
                unitRes = StringIds.sizeGb
            }
            // The comparisons are strict: exactly 1048576 bytes is not above BYTES_PER_MB, so it
            // prints as 1024.0 KB, while 1572864 prints as 1.5 MB.
            bytes > BYTES_PER_MB -> {
                value = String.format(Locale.ENGLISH, "%.${precision}f",
                    bytes * 1.0 / BYTES_PER_MB)
                unitRes = StringIds.sizeMb
            }
            else -> {
                value = String.format(Locale.ENGLISH, "%.${precision}f",
                    bytes * 1.0 / BYTES_PER_KB)
                unitRes = StringIds.sizeKb
            }
        }

        return ScanApp.getApplication().getString(unitRes, value)
    }
}
