/*
 * Requests one native ad for a page, but only after the ad SDK is set up. initAndLoad is the entry
 * point and checks its arguments first. If statFrom is a toggle key, it only records a load event.
 * Otherwise it configures the SDK and passes the network-privacy flag as GDPR consent. Only when
 * that flag is true does it initialize the SDK. The init callback then runs loadAfterInit, which
 * leads to loadNativeAd, then createManager, then requestAd, which requests the ad and tracks the
 * request. The three key sets classify incoming keys for isKnownKey and isToggleKey.
 */
package ads

import android.text.TextUtils
import android.util.Log
import app.ad.NativeAdManager
import app.analytics.TrackUtils
import app.analytics2.DebugFlags
import app.analytics2.PrivacyUtils
import com.miui.global.packageinstaller.ScanApp
import com.xiaomi.miglobaladsdk.MiAdManager
import com.xiaomi.miglobaladsdk.bannerad.BannerAdSize
import com.xiaomi.miglobaladsdk.config.mediationconfig.MediationConfigProxySdk
import com.xiaomi.miglobaladsdk.nativead.api.CustomAdManager
import com.xiaomi.miglobaladsdk.nativead.api.ICustomAd
import com.xiaomi.miglobaladsdk.nativead.api.LoadConfigBean

/**
 * 广告管理者
 *
 */
object AdManager {

    private val TAG = "AdManager"

    /**
     * 开关类 key
     *
     */
    private val KEYS_TOGGLE = setOf(
            "byProtectTime",
            "byScScanToggle",
            "byGpToggle"
    )
    /**
     * 页面类 key
     *
     */
    private val KEYS_PAGE = setOf(
            "byRsa",
            "transPage"
    )
    /**
     * 是否中断广告开关
     *
     */
    private val KEYS_INTERRUPT = setOf("noInterrupt")

    /**
     * 加载原生广告
     *
     */
    private fun loadNativeAd(pageKey: String?, statFrom: String?, exitTypeCode: Int) {
        // The placeId comes from the NativeAdManager singleton. If it is null or empty,
        // createManager returns null and this method returns without loading or tracking anything.
        val placeId = NativeAdManager.getInstance().placeId
        Log.d(TAG, "loadNativeAd $placeId")
        val adManager = createManager(placeId) ?: return
        // The listener only logs load success, load failure and dislikes. Impressions and clicks
        // are ignored.
        val listener: CustomAdManager.CustomAdManagerListener = object : CustomAdManager.CustomAdManagerListener {
            override fun adLoaded() {
                Log.d(TAG, "adLoaded")
            }

            override fun adFailedToLoad(errorCode: Int) {
                Log.e(TAG, "adFailedToLoad $errorCode")
            }

            override fun adImpression(customAd: ICustomAd?) {
            }

            override fun adClicked(customAd: ICustomAd?) {

            }

            override fun adDisliked(customAd: ICustomAd?, position: Int) {
                Log.d(TAG, "adDisliked");
            }
        }

        // Every placeId except this one string gets a native ad size of 4. That string gets a
        // 300x250 banner parameter instead. Both branches attach the same listener.
        if ("1.312.1.1" != placeId) {
            adManager.setLoadConfig(LoadConfigBean.Builder().setNativeAdSize(4).build())
            adManager?.setNativeAdManagerListener(listener)
        } else {
            adManager.setLoadConfig(LoadConfigBean.Builder().setBannerAdParameter(BannerAdSize.BANNER_300_250).build())
            adManager?.setNativeAdManagerListener(listener)
        }
        requestAd(adManager, pageKey, statFrom, exitTypeCode)
    }

    @JvmStatic
    fun loadAd(adManager: CustomAdManager, pageKey: String?, statFrom: String?) {
        requestAd(adManager, pageKey, statFrom)
    }

    /**
     * 发送广告请求
     */
    fun requestAd(adManager: CustomAdManager, pageKey: String?, statFrom: String? = null, exitTypeCode: Int = 0) {
        // The load is only requested here. Its result arrives later through the listener, so the
        // tracking call records the request, not the outcome.
        adManager.loadAd(pageKey)
        TrackUtils.trackRsaLoadWithCode(pageKey, statFrom, exitTypeCode)
    }

    /**
     * 创建CustomAdManager
     */
    private fun createManager(placeId: String?): CustomAdManager? {
        if (TextUtils.isEmpty(placeId)) {
            return null
        }
        // Reaching this line means placeId is non-empty. The manager is bound to the application
        // context.
        return CustomAdManager(ScanApp.getContext(), placeId, true, "appLaunch")
    }

    /**
     * 广告初始化方法 入口
     *
     */
    @JvmStatic
    fun initAndLoad(pageKey: String?, statFrom: String?, exitTypeCode: Int) {
        // Nothing happens without a pageKey.
        if (TextUtils.isEmpty(pageKey)) {
            return
        }
        // Needs either a statFrom or a nonzero exitTypeCode. For example, statFrom null with
        // exitTypeCode 0 returns silently, while statFrom null with exitTypeCode 2 continues.
        if (TextUtils.isEmpty(statFrom) && exitTypeCode == 0) {
            return
        }
        // A toggle key such as "byGpToggle" records a load event but neither initializes the SDK
        // nor requests an ad.
        if (isToggleKey(statFrom)) {
            TrackUtils.trackRsaLoadWithCode(pageKey, statFrom, exitTypeCode)
            return
        }
        try {
            Log.d(TAG, "applicationInit")
            if (DebugFlags.debugEnabled) {
                Log.d(TAG, "enableDebug")
                MiAdManager.enableDebug()
                MediationConfigProxySdk.setStaging()
            }
            NativeAdManager.getInstance().applyDefaultConfig(ScanApp.getContext())
            val hasPrivacyPermission = PrivacyUtils.isNetworkAllowed()
            // Consent is passed to the SDK whether the flag is true or false. When it is false,
            // the SDK is not initialized and no ad loads.
            MiAdManager.setGDPRConsent(hasPrivacyPermission)
            // 同意隐私协议后初始化，成功后开始加载广告
            if (hasPrivacyPermission) {
                // Loading runs only in the init-completion callback, so an ad request never
                // happens before SDK initialization.
                MiAdManager.applicationInit(ScanApp.getContext(), "YOUR_APP_ID", NativeAdManager.getInstance().commonAppName) {
                    loadAfterInit(pageKey, statFrom, exitTypeCode)
                }
            }
        } catch (e: Exception) {
            // Exceptions from configuration or init are printed and swallowed, so the caller gets
            // no signal.
            e.printStackTrace()
        }

    }

    private fun loadAfterInit(pageKey: String?, statFrom: String?, exitTypeCode: Int) {
        // The background-load listener is registered before loading starts, and it only logs.
        NativeAdManager.getInstance().setLoadListener { onBackgroundLoaded() }
        loadNativeAd(pageKey, statFrom, exitTypeCode)
    }

    private fun onBackgroundLoaded() {
        Log.d("AD-nativeAd", "background ad load success.")
    }

    /**
     * 是否包含该key
     */
    @JvmStatic
    fun isKnownKey(key: String?): Boolean {
        // Null yields false. Otherwise the key is checked against all three sets, so "noInterrupt"
        // is true and "appLaunch" is false.
        return if (key == null) {
            false
        } else KEYS_TOGGLE.contains(key) || KEYS_INTERRUPT.contains(key) || KEYS_PAGE.contains(key)

    }

    private fun isToggleKey(key: String?): Boolean {
        return key != null && KEYS_TOGGLE.contains(key)
    }
}
