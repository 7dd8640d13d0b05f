package suppression

import util.throwable.SuppressibleThrowableHelper

abstract class SuppressionStrategy : SuppressibleThrowableHelper() {

    /**
     * Whether this device supports APIs introduced in the
     * provided SDK version; true when the SDK level is unknown
     */
    private fun isSdkAtLeast(sdkVersion: Int): Boolean {
        val sdkVer = SdkIntHolder.SDK_INT
        // An unknown SDK counts as supported, so off Android addSuppressed is always chosen.
        return sdkVer == null || sdkVer >= sdkVersion
    }

    override fun addSuppressed(cause: Throwable, exception: Throwable) {

        // Throwable.addSuppressed is used directly only on SDK 19 or greater;
        // otherwise defer to the base implementation
        if (isSdkAtLeast(19)) {
            cause.addSuppressed(exception)
        } else {
            super.addSuppressed(cause, exception)
        }

    }

}

/**
 * A holder which gives access to the SDK_INT value
 * of this Android device if available and positive,
 * otherwise null; this holder is lazily initialized.
 */
private object SdkIntHolder {

    /**
     * Reflection avoids a compile-time Android dependency; lookup failures, non-Int and
     * non-positive values all become null.
     */
    val SDK_INT: Int? = runCatching {
        Class
            .forName("android.os.Build\$VERSION")
            .getField("SDK_INT")
            .get(null)
            ?.let { it as? Int }
    }.getOrNull()
        .takeUnless { it == null || it <= 0 }

}
