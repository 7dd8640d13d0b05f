package app.analytics2

import app.analytics.PubSubUtils
import app.base.AvDisclaimerConfig
import app.helper.NetworkUtils
import app.helper.PiBusinessUtil
import app.prefs.AppSettings
import com.miui.global.packageinstaller.ScanApp
import java.util.Locale

/**
 * The user's privacy answers: the OS privacy agreement gates every request and the analytics;
 * the usage-report opt-out gates the uploads.
 */
object PrivacyUtils {
    private const val SECURITY_CENTER = "com.miui.securitycenter"

    @JvmStatic
    fun isPrivacyAllowed(): Boolean = NetworkUtils.isPrivacyAgreed(ScanApp.getAppContext(), SECURITY_CENTER)

    /** Requests need the privacy agreement and a connection. */
    @JvmStatic
    fun isNetworkAllowed(): Boolean = isPrivacyAllowed() && NetworkUtils.isNetworkConnected(ScanApp.getAppContext())

    /** Personalised ads need the usage reports the ads are chosen by. */
    @JvmStatic
    val isPersonalizedAdEnabled: Boolean
        get() = isUploadLogEnabled()

    @JvmStatic
    fun isUploadLogEnabled(): Boolean =
        isPrivacyAllowed() && !AppSettings.getInstance().hasAgreeDonotReport()

    /** Tells the callback whether ads may be personalised. */
    @JvmStatic
    fun checkAdPrivacy(callback: (Boolean) -> Unit) {
        callback(isPersonalizedAdEnabled)
    }

    /** Reports the accepted agreement with its version. */
    @JvmStatic
    fun reportAgreement(extra: Any?) {
        val params = hashMapOf<String, Any>("agreement_version" to PiBusinessUtil.getAgreementVersion())
        if (extra != null) params["extra"] = extra
        PubSubUtils.publishEvent("privacy_agreement", params)
    }

    /** The privacy policy's address for the current language and country. */
    @JvmStatic
    fun buildUserAgent(): String {
        val locale = Locale.getDefault()
        return String.format(AvDisclaimerConfig.privacyUrlTemplate, locale.language, locale.country.lowercase())
    }
}
