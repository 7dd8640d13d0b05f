/*
 * Drives the install-scan screen: it reads the scanned app's details from the host ScanActivity,
 * shares an activity-scoped InterceptViewModel, and turns the view model's string events into page
 * states. After attach and create, initData starts the view model, subscribes to its events and,
 * once privacy is accepted, starts stats, ad setup, the block check and ad scheduling. Each event
 * goes through dispatchEvent to one show method. Result pages (grab, risk, virus) set pageShown,
 * which keeps later ad events from covering them; the ad methods also stop once the view model
 * reports an ad is shown. Bottom-bar buttons finish the activity, delete the package through the
 * view model, or first pass a confirmation dialog.
 */
package app.scan

import android.content.Context
import android.content.DialogInterface
import android.content.pm.IPackageDeleteObserver
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ImageSpan
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.ad.NativeAdManager
import app.analytics.TrackUtils
import app.analytics2.InstallerStats
import app.base.DrawableIds
import app.base.LayoutIds
import app.base.StringIds
import app.base.ViewIds
import app.config.RemoteSettings
import app.helper.AdButtonStyler
import app.helper.BottomActionBars
import app.helper.DensityUtil
import app.helper.LocaleManager
import app.helper.MarketIntents
import app.helper.NetworkUtils
import app.helper.PackageUtils
import app.helper.SystemInfo
import app.helper.UrlTemplate
import app.helper.crossfadeBackground
import app.prefs.AppSettings
import app.viewmodel.InterceptViewModel
import com.miui.global.packageinstaller.Ad.ADDataModel
import com.miui.global.packageinstaller.Ad.model.Advertisement
import com.miui.global.packageinstaller.Ad.model.GlobalAdvertisement
import com.miui.global.packageinstaller.ScanApp
import com.miui.global.packageinstaller.activity.ScanActivity
import com.miui.global.packageinstaller.widget.AppView
import com.miui.global.packageinstaller.widget.HeadTitleView
import com.miui.global.packageinstaller.widget.ScanningViewsV3
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd
import kotlin.random.Random
import miuix.animation.Folme
import miuix.appcompat.app.AlertDialog
import miuix.slidingwidget.widget.SlidingButton

/**
 * Implements NativeAdManager.LoadListener so the ad manager can call onAdLoaded; the listener is
 * registered in initAds and cleared in onDestroy.
 */
class ScanFragment : BaseFragment(), NativeAdManager.LoadListener {
    private val tag = "ScanFragment"
    /**
     * Host activity cast to ScanActivity, assigned in onAttach; it hides the fragment's own
     * context, and any use before attach throws because the property is lateinit.
     */
    private lateinit var context: ScanActivity

    private var channelId: String? = null
    /**
     * Filled once in readActivityData from the host's getters; traceId takes the installer package
     * name and riskLevel the version code, and both are passed on to the view model and stats
     * calls.
     */
    private var packageName: String? = null
    private var traceId: String? = null

    private var appIcon: Drawable? = null
    private lateinit var appName: String
    private lateinit var appVersion: String
    private var appSize: Long = 0
    private var appSource: String? = null
    private var riskLevel: Int = 0

    /**
     * Decides the layout, the button-bar variant and an extra 25 dp of OkSpin ad height; set
     * during onAttach, before getLayoutId is read.
     */
    private var isTablet: Boolean = false


    /**
     * Becomes true once a grab, risk or virus page is shown; every ad method returns early after
     * that, so no ad can replace a result.
     */
    private var pageShown = false
    /**
     * Set when the user taps the icon inside the OkSpin ad; showNormalPage then keeps the scan
     * rows visible even though an ad counts as shown.
     */
    private var manualScanning = false


    private lateinit var clRoot: ConstraintLayout
    private lateinit var rlResult: RelativeLayout
    private lateinit var titleView: HeadTitleView
    private lateinit var settingButton: ImageView
    private lateinit var appView: AppView
    private lateinit var scanningViews: ScanningViewsV3

    /**
     * Nullable because findViewById can return null; showAdView and showOkSpinAd test for null,
     * while the other ad paths dereference with !!.
     */
    private var adWrapper: LinearLayout? = null
    private var adContainer: LinearLayout? = null


    private lateinit var viewModel: InterceptViewModel
    /**
     * Kept so the same instance can be removed later; observeForever is not tied to a lifecycle,
     * so without removal the view model would keep calling into this fragment.
     */
    private var dataObserver: Observer<String>? = null

    /**
     * Called by NativeAdManager and also at the end of showNormalPage; the view model loads an ad
     * only when its shouldShowAdsRecommend check passes.
     */
    override fun onAdLoaded() {
        if (viewModel.shouldShowAdsRecommend()) {
            viewModel.loadAd()
        } else {
            Log.d("AD-nativeAd", " not get ad because ad switch turn off or virus")
        }
    }

    /**
     * Depends on isTablet, which onAttach has already read from the activity.
     */
    override fun getLayoutId(): Int =
        if (isTablet) LayoutIds.k else LayoutIds.j

    override fun initViews(v: View) {
        clRoot = v.findViewById(ViewIds.w)
        rlResult = v.findViewById(ViewIds.V)
        appView = v.findViewById(ViewIds.p)
        settingButton = v.findViewById(ViewIds.H)
        titleView = v.findViewById(ViewIds.G0)
        AdButtonStyler.showButtons(rlResult)

        adWrapper = v.findViewById(ViewIds.L)
        adContainer = v.findViewById(ViewIds.i)

        val title = getString(StringIds.c0)
        val subtitle = getString(StringIds.b0)
        titleView.setTitleAndSubTitle(title, subtitle)
        titleView.setWaitingText(StringIds.b0)

        settingButton.let { btn ->
            Folme.useAt(btn)
                .touch()
                .setScale(0.89f)
                .setAlpha(0.4f)
                .handleTouchOf(btn)
        }

        scanningViews = v.findViewById(ViewIds.Y)
    }

    override fun bindListeners() {
        settingButton.setOnClickListener(::onSettingsClick)
    }

    /**
     * Does nothing without a package name. The view model is started and the observer registered
     * before the privacy check, so events can be received either way.
     */
    override fun initData() {
        packageName?.let { pkg ->
            viewModel.init(pkg, traceId, riskLevel, appName)
            observeViewModel()
            channelId = RemoteSettings.instance.getBackupAdCreative()
            updateAppView()

            // Without acceptance, stats, ads, the block check and ad scheduling are all skipped
            // for this pass.
            val acceptPrivacy = (getHostActivity() as ScanActivity).isPrivacyAccepted()
            if (acceptPrivacy) {
                reportPageView()
                initAds()
                loadAppData()
                startScanning()
            }
        }
    }

    /**
     * Reads the activity data right after attach, so isTablet and the app fields are ready before
     * onCreate and view creation, which follow attach in the fragment lifecycle.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = context as ScanActivity
        readActivityData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so the fragment and ScanActivity get the same instance, and its
        // state outlives this fragment's view.
        viewModel = ViewModelProvider(context)[InterceptViewModel::class.java]
    }

    /**
     * Removes the forever-observer and resets the shared NativeAdManager singleton's listener,
     * placement and loaded flag, so no later callback reaches this destroyed fragment and no stale
     * loaded state stays behind.
     */
    override fun onDestroy() {
        super.onDestroy()
        dataObserver?.let { viewModel.events.removeObserver(it) }
        NativeAdManager.getInstance().setLoadListener(null)
        NativeAdManager.getInstance().setPlacement(null)
        NativeAdManager.getInstance().setAdLoaded(false)
    }

    private fun reportPageView() {
        InstallerStats.reportInstallStart(traceId, packageName)
        // Page view is reported against the ad manager's current place id.
        GlobalAdvertisement.reportPV(NativeAdManager.getInstance().getPlaceId())
    }

    private fun readActivityData() {
        val activity = context
        packageName = activity.getPkgName()
        traceId = activity.getInstallerPkgName()
        appIcon = activity.getAppIcon()
        appName = activity.getAppLabel()
        appVersion = activity.getVersionName()
        appSize = activity.getApkSize()
        appSource = activity.getApkPath()
        riskLevel = activity.getVersionCode()
        isTablet = DensityUtil.isTablet(activity)
    }

    private fun updateAppView() {
        appView.setAppInfo(appIcon, appName, appVersion, appSize)
    }

    private fun loadAppData() {
        // Passes the package name, APK path and version-code value; the fragment reacts to this
        // check only through the event strings dispatched below.
        viewModel.startBlockCheck(packageName, appSource, riskLevel)
    }

    private fun initAds() {
        // The ad manager is initialised only when SystemInfo.isTier123() is true, but the listener
        // is set in every case.
        if (SystemInfo.isTier123()) {
            NativeAdManager.getInstance().init(context, "10002")
        }
        NativeAdManager.getInstance().setLoadListener(this)
    }

    private fun startScanning() {
        viewModel.scheduleOkSpinAd()
    }

    private fun observeViewModel() {
        // initData runs again once privacy is accepted; one observer stays live.
        dataObserver?.let { viewModel.events.removeObserver(it) }
        dataObserver = Observer<String> { action -> dispatchEvent(action) }
        // Because observeForever delivers whatever the lifecycle state, dispatchEvent has to guard
        // against a detached fragment.
        viewModel.events.observeForever(dataObserver!!)
    }

    /**
     * Maps each known event string to one show method; unknown strings are ignored. The isAdded
     * check keeps detached fragments from touching views or resources, e.g. "show_virus_page"
     * arriving after removal does nothing.
     */
    private fun dispatchEvent(action: String) {
        if (!isAdded) {
            return
        }
        when (action) {
            "show_risk_page" -> showRiskPage()
            "show_ad_okspin" -> showOkSpinAd()
            "show_ad_list_view" -> showAdList2()
            "show_virus_page" -> showVirusPage()
            "show_ad_view" -> showAdView()
            "show_grab_page" -> showGrabPage()
            "show_normal_page" -> showNormalPage()
            "show_carouse_ad_view" -> showCarouselAd()
        }
    }

    /**
     * When the fragment becomes visible again and the host says an ad was shown, re-applies the
     * latest event as the normal page with the alternate title and header. "show_ad_okspin" also
     * re-shows the OkSpin ad; "show_grab_page" falls into the normal-page branch here. Risk and
     * virus events match no branch, and a null value returns.
     */
    override fun onVisibilityChanged(isVisible: kotlin.Boolean) {
        super.onVisibilityChanged(isVisible)
        if (isVisible && (getHostActivity() as ScanActivity).isAdShown()) {
            val event = viewModel.events.value as kotlin.String? ?: return
            when (event) {
                "show_ad_okspin" -> {
                    showNormalPage()
                    showOkSpinAd()
                    updateTitleAndIcon()
                }

                "show_ad_list_view", "show_ad_view", "show_normal_page", "show_grab_page", "show_carouse_ad_view" -> {
                    showNormalPage()
                    updateTitleAndIcon()
                }
            }
        }
    }

    /**
     * Scan rows are hidden only while an ad is shown and the user has not tapped back to the scan.
     * The button bar is posted 600 ms later, and onAdLoaded then asks for an ad load.
     */
    private fun showNormalPage() {
        settingButton.visibility = View.VISIBLE
        titleView.startWaiting()
        titleView.setTitleResources(StringIds.g, StringIds.f)
        if (viewModel.isAdShown() && !manualScanning) {
            scanningViews.visibility = View.GONE
        } else {
            scanningViews.visibility = View.VISIBLE
        }
        crossfadeBackground(context.getHeadView(), DrawableIds.b, DrawableIds.a)
        scanningViews.startRiskScan()
        titleView.postDelayed(
            { BottomActionBars.addButtonBar(isTablet, clRoot, ::onNormalFinish, ::onNormalOpen) },
            600
        )
        onAdLoaded()
    }

    /**
     * Shows one list ad, pairing adData[i] with iconData[i].
     */
    private fun showAdList2() {
        if (pageShown || viewModel.isAdShown()) {
            return
        }
        val adData = viewModel.getAdList()
        val iconData = viewModel.getIconAdList()
        // Both lists must be non-empty and the same size; e.g. three ad models with two icon ads
        // returns with nothing shown.
        if (adData == null || adData.isEmpty() || iconData == null || iconData.isEmpty() || adData.size != iconData.size) {
            return
        }
        outer@ for (i in adData.indices) {
            val adModel = adData[i] as ADDataModel
            val iconAd = iconData[i] as INativeAd?
            val size = adModel.advertisements.size
            Log.d(tag, "showAds len=$size")
            for (j in 0 until size) {
                val advert = adModel.advertisements[j]
                // Tries the newer attach path first, falls back to createAppContent, and skips any
                // advertisement that yields no view.
                val attached = advert.createAndAttachView(iconAd, adContainer)
                var adView = attached.adView
                Log.d(tag, "showAdList() adview: $adView")
                if (adView == null) {
                    adView = advert.createAppContent(context, adWrapper)
                    Log.d(tag, "showAdList() create adview by old: $adView")
                }
                if (adView == null) {
                    continue
                }
                // After the first ad view is attached, isAdShown() is true, so the next usable
                // view ends both loops here, and the marker is still inserted below.
                if (viewModel.isAdShown()) {
                    break@outer
                }
                viewModel.release()
                adContainer!!.addView(adView)
                adWrapper!!.visibility = View.VISIBLE
                viewModel.setAdShown(true)
                viewModel.setInstallerSource(advert.getSource())
                adWrapper!!.visibility = View.VISIBLE
                // Stats are logged 50 ms later through a post on the container.
                adContainer!!.postDelayed({ logAdListShown(advert) }, 50)
            }
        }
        // The marker layout goes in at index 0, above the attached ad, and only when the container
        // has children.
        if (adContainer!!.childCount > 0) {
            val adMark = View.inflate(context, LayoutIds.m, null)
            adContainer!!.addView(adMark, 0)
        }
    }

    private fun logAdListShown(advert: Advertisement) {
        Log.d(tag, "showADList=" + advert.getSource() + "," + NetworkUtils.getNetworkType())
        InstallerStats.reportAdListShow(advert.getSource())
    }

    /**
     * Shows the single advertisement the view model holds, using its native ad.
     */
    private fun showAdView() {
        if (pageShown || viewModel.isAdShown()) {
            return
        }
        Log.d("AD-nativeAd", "show ad view")
        if (adContainer == null || adWrapper == null) {
            return
        }
        val advert = viewModel.getAdvertisement() ?: return
        val attached = advert.createAndAttachView(viewModel.getNativeAd(), adContainer)
        // A banner is not added by the fragment itself; the container was passed to
        // createAndAttachView.
        val isBanner = attached.isBannerAd
        var adView = attached.adView
        Log.d(tag, "showAds() adview: $adView")
        // For a non-banner, a null view falls back to createView, and a view found either way
        // replaces the container's contents. A non-banner with no view returns; a banner with a
        // null view still goes on to set the flags.
        if (adView == null && !isBanner) {
            adView = advert.createView(context, adWrapper)
            Log.d(tag, "showAds() create adview by old: $adView")
        }
        if (adView != null && !isBanner) {
            adContainer!!.removeAllViews()
            adContainer!!.addView(adView)
        }
        if (adView == null && !isBanner) {
            return
        }
        // Marks the ad as shown, records its source as the installer source and logs stats 50 ms
        // later.
        if (!viewModel.isAdShown()) {
            viewModel.setAdShown(true)
            viewModel.release()
            val templateUsing = advert.getTemplateUsing()
            viewModel.setInstallerSource(advert.getSource())
            adWrapper!!.visibility = View.VISIBLE
            adContainer!!.postDelayed({ logAdShown(advert, templateUsing) }, 50)
        }
    }

    private fun logAdShown(advert: Advertisement, templateUsing: Int) {
        Log.d(
            tag,
            "showAD=" + advert.getSource() + "," + templateUsing + "," + NetworkUtils.getNetworkType()
        )
        InstallerStats.reportAdShow(advert.getSource(), advert.getFormatType(), traceId)
    }

    /**
     * Replaces the container's contents with the view model's carousel view, if there is one, and
     * marks the ad as shown.
     */
    private fun showCarouselAd() {
        if (pageShown) {
            return
        }
        if (viewModel.isAdShown()) {
            Log.d("AD-nativeAd", "has show ad view")
            return
        }
        val carouseView = viewModel.getCarouselAdView()
        if (carouseView == null) {
            Log.d("AD-nativeAd", "carousel ad view is null. ")
            return
        }
        adContainer!!.removeAllViews()
        adContainer!!.addView(carouseView)
        viewModel.setAdShown(true)
        viewModel.release()
        adWrapper!!.visibility = View.VISIBLE
        adContainer!!.postDelayed({ logCarouselShown() }, 50)
    }

    private fun logCarouselShown() {
        Log.d("AD-nativeAd", "show Carousel AD view")
        // Carousel ads report the fixed string "carousel" as both source and format.
        InstallerStats.reportAdShow("carousel", "carousel", traceId)
    }

    /**
     * Counterfeit result: sets pageShown, hides the ad area and posts the continue/uninstall text
     * bar after 600 ms.
     */
    private fun showGrabPage() {
        settingButton.visibility = View.VISIBLE
        pageShown = true
        adWrapper?.visibility = View.GONE
        // The rows come back in place of an ad shown while scanning, to show the result.
        scanningViews.visibility = View.VISIBLE
        titleView.startWaiting()
        titleView.setTitleResources(StringIds.O, StringIds.t)
        crossfadeBackground(context.getHeadView(), DrawableIds.b, DrawableIds.e)
        scanningViews.startCounterfeitScan()
        titleView.postDelayed(
            { BottomActionBars.addTextButtonBar(isTablet, clRoot, ::onGrabContinue, ::onGrabUninstall) },
            600
        )
    }

    /**
     * Risk result. Block type 6 with a block item whose deepLink is non-empty plays the virus scan
     * and offers deep-link continue plus official install. Type 6 without a deep link plays the
     * virus scan with the standard bar. Any other type plays the grab scan. The block type is
     * reported in every case.
     */
    private fun showRiskPage() {
        settingButton.visibility = View.VISIBLE
        pageShown = true
        adWrapper?.visibility = View.GONE
        scanningViews.visibility = View.VISIBLE
        titleView.startWaiting()
        titleView.setTitleResources(StringIds.O, StringIds.P)
        crossfadeBackground(context.getHeadView(), DrawableIds.b, DrawableIds.d)
        val blockType = viewModel.getBlockType()
        val hasDeepLink = blockType == 6 && viewModel.getBlockItem() != null && !TextUtils.isEmpty(
            viewModel.getBlockItem().deepLink
        )
        if (hasDeepLink) {
            scanningViews.startVirusScan()
            titleView.postDelayed(
                { BottomActionBars.addTextBarWithText(isTablet, clRoot, ::onDeepLinkContinue, ::onOfficialInstallClick) },
                600
            )
        } else {
            if (blockType == 6) {
                scanningViews.startVirusScan()
            } else {
                scanningViews.startGrabScan()
            }
            titleView.postDelayed({ BottomActionBars.addTextBar(isTablet, clRoot, ::onRiskContinue, ::onRiskUninstall) }, 600)
        }
        InstallerStats.reportRiskAppChecked(traceId, packageName, viewModel.getBlockType())
    }

    /**
     * Same header and title as the risk page, but always uses the virus highlight and the virus
     * bar, and reports a virus check.
     */
    private fun showVirusPage() {
        settingButton.visibility = View.VISIBLE
        pageShown = true
        adWrapper?.visibility = View.GONE
        scanningViews.visibility = View.VISIBLE
        titleView.startWaiting()
        titleView.setTitleResources(StringIds.O, StringIds.P)
        crossfadeBackground(context.getHeadView(), DrawableIds.b, DrawableIds.d)
        scanningViews.startVirusHighlight()
        titleView.postDelayed(
            { 
                BottomActionBars.addTextBar(isTablet, clRoot, ::onVirusContinue, ::onVirusUninstallClick)
            },
            600
        )
        InstallerStats.reportVirusChecked(traceId, packageName)
    }

    /**
     * Shows the OkSpin tile only after passing a chain of gates: no result page, no mainland-China
     * locale, ads not blocked, the ads-recommend setting above zero, a network connection, both
     * containers present, and a non-empty click-URL list. Any exception in the build is printed
     * and the method simply ends.
     */
    private fun showOkSpinAd() {
        if (pageShown) {
            return
        }
        val locale = LocaleManager.getInstance()
        if (locale.isChineseMainland) {
            return
        }
        if (NativeAdManager.getInstance().adBlocked) {
            return
        }
        val okSpinEnabled = AppSettings.getInstance().getAdsRecommendEnable() > 0
        if (!okSpinEnabled) {
            return
        }
        val connected = NetworkUtils.isNetworkConnected(ScanApp.getAppContext())
        if (!connected || adContainer == null || adWrapper == null) {
            return
        }

        try {
            val clickUrls = RemoteSettings.instance.getOkSpinClickUrls()
            if (clickUrls == null || clickUrls.isEmpty()) {
                return
            }
            // nextInt(size) returns 0 to size-1, so with three URLs any of indexes 0, 1 or 2 is
            // chosen.
            val index = Random.nextInt(clickUrls.size)
            val rawUrl = clickUrls[index] as String?
            Log.d(tag, "okSpin click url:  $clickUrls")
            val param = AppSettings.getInstance().getGaid()
            // The URL template is filled with the stored advertising id.
            val finalUrl = UrlTemplate.applyTemplate(rawUrl, param)
            val params: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            params.width = DensityUtil.dp2px(ScanApp.getAppContext(), 342f)
            params.topMargin = DensityUtil.dp2px(context, 15f)
            val inflate = LayoutInflater.from(context).inflate(LayoutIds.y, null)
            inflate.layoutParams = params
            params.gravity = Gravity.CENTER
            // Checked again before attaching, because the first gate looked only at pageShown, not
            // at an ad already shown by another path.
            if (pageShown || viewModel.isAdShown()) {
                return
            }
            scanningViews.visibility = View.GONE
            adContainer!!.removeAllViews()
            adContainer!!.addView(inflate)
            viewModel.setAdShown(true)
            adWrapper!!.visibility = View.VISIBLE
            // scheduleFallback is paired with the fallbackToAd call that onOkSpinClick makes.
            viewModel.scheduleFallback()
            // Ad area spans from below the header frame down to the bottom of the root layout
            val frameTop = clRoot.findViewById<FrameLayout>(ViewIds.C).top
            val extraOffset: Int = frameTop + DensityUtil.dp2px(context, 120f)
            // Worked example at density 3: frame top 200 px gives extraOffset 200+360=560; with
            // root bottom 2200, height = 2200-270-560 = 1370 px, and a tablet adds 75 px for 1445.
            var desiredHeight = clRoot.bottom - DensityUtil.dp2px(context, 90f) - extraOffset
            if (isTablet) {
                desiredHeight += DensityUtil.dp2px(context, 25f)
            }
            val targetParams = adWrapper!!.layoutParams as ConstraintLayout.LayoutParams
            targetParams.height = desiredHeight
            adWrapper!!.layoutParams = targetParams
            inflate.setOnClickListener { btnView: View -> onOkSpinClick(finalUrl, btnView) }
            clRoot.findViewById<ScrollView>(ViewIds.W).background = null
            val t = inflate.findViewById<TextView>(ViewIds.h)
            val originalTxt = t.text.toString()
            val prefixTxt = "$originalTxt  "
            // Text becomes the original plus three spaces; e.g. "Ad" gives prefix "Ad  " of length
            // 4 and "Ad   " of length 5, so the spans cover only index 4, the final space.
            val textSpannable = SpannableString("$prefixTxt ")
            val imgDrawable = ContextCompat.getDrawable(context, DrawableIds.f)
            imgDrawable!!.setBounds(0, 0, imgDrawable.intrinsicWidth, imgDrawable.intrinsicHeight)
            // Alignment 2 is DynamicDrawableSpan.ALIGN_CENTER.
            val span = ImageSpan(imgDrawable, 2)
            textSpannable.setSpan(
                span,
                prefixTxt.length,
                prefixTxt.length + 1,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            // Tapping the trailing icon hides the ad and shows the scan views again
            val clickSpan: ClickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    scanningViews.visibility = View.VISIBLE
                    adWrapper!!.visibility = View.GONE
                    manualScanning = true
                }
            }
            textSpannable.setSpan(
                clickSpan,
                prefixTxt.length,
                prefixTxt.length + 1,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            t.text = textSpannable
            // LinkMovementMethod is what routes taps to the ClickableSpan; without it the icon
            // would not respond.
            t.movementMethod = LinkMovementMethod.getInstance()
            t.setHintTextColor(0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * fallbackToAd runs before the URL opens; any failure to start the view intent is only logged.
     */
    private fun onOkSpinClick(url: String?, clickedView: View) {
        viewModel.fallbackToAd()
        try {
            startActivity(PackageUtils.buildViewIntent(Uri.parse(url)))
        } catch (e: Exception) {
            Log.e(tag, e.message!!)
        }
    }

    /**
     * onGrabFinish, onDeepLinkFinish and onRiskFinish each just finish the host, and serve as the
     * after-check actions for confirmAndContinue.
     */
    private fun onGrabFinish() {
        finishActivity()
    }

    private fun onDeepLinkFinish() {
        finishActivity()
    }

    private fun onRiskFinish() {
        finishActivity()
    }

    private fun finishActivity() {
        getHostActivity().finish()
    }

    /**
     * Launches the installed app, reports the open with the view model's installer source, then
     * finishes the host.
     */
    private fun onNormalOpen(clickedView: View) {
        launchApp()
        viewModel.reportPageEvent("piInstallComplete", "open")
        InstallerStats.reportOpenClick(viewModel.installerSource)
        context.finish()
    }

    /**
     * Opens the market home, reports the click, then finishes the host.
     */
    private fun onNormalFinish(clickedView: View) {
        MarketIntents.openMarketHome(context)
        InstallerStats.reportMoreAppClick(viewModel.installerSource)
        viewModel.reportPageEvent("piInstallComplete", "moreV2")
        context.finish()
    }

    private fun onVirusUninstallClick(clickedView: View) {
        // The activity is finished from the delete callback whatever the return code.
        val observer = object : IPackageDeleteObserver.Stub() {
            override fun packageDeleted(packageName: String, returnCode: Int) {
                finishActivity()
            }
        }
        viewModel.deleteApp(getHostActivity().packageManager, context.getAppUserId(), observer)
        // traceId and packageName must be non-null here, or the !! throws.
        TrackUtils.trackItemClick("piVirus", "uninstall", traceId!!, packageName!!)
    }

    /**
     * Continue handlers all go through confirmAndContinue, so the scan-check dialog may appear
     * first.
     */
    private fun onVirusContinue(clickedView: View) {
        confirmAndContinue(context, { finishActivity() })
    }

    private fun onDeepLinkContinue(clickedView: View) {
        confirmAndContinue(context, { onDeepLinkFinish() })
    }

    /**
     * Deletion and its "piInstallOfficial" report are left to the view model; the host finishes on
     * the delete callback.
     */
    private fun onOfficialInstallClick(clickedView: View) {
        val observer = object : IPackageDeleteObserver.Stub() {
            override fun packageDeleted(packageName: String, returnCode: Int) {
                finishActivity()
            }
        }
        viewModel.deleteAndReport(context, "piInstallOfficial", getHostActivity().packageManager, context.getAppUserId(), observer)
    }

    private fun onRiskUninstall(clickedView: View) {
        val observer = object : IPackageDeleteObserver.Stub() {
            override fun packageDeleted(packageName: String, returnCode: Int) {
                finishActivity()
            }
        }
        viewModel.deleteApp(getHostActivity().packageManager, context.getAppUserId(), observer)
        TrackUtils.trackItemClick("piRisk", "uninstall", traceId!!, packageName!!)
    }

    private fun onRiskContinue(clickedView: View) {
        confirmAndContinue(context, { onRiskFinish() })
    }

    /**
     * Uses deletePackage instead of deleteApp and records no item-click track.
     */
    private fun onGrabUninstall(clickedView: View) {
        val observer = object : IPackageDeleteObserver.Stub() {
            override fun packageDeleted(packageName: String, returnCode: Int) {
                finishActivity()
            }
        }
        viewModel.deletePackage(context, getHostActivity().packageManager, context.getAppUserId(), observer)
    }

    private fun onGrabContinue(clickedView: View) {
        confirmAndContinue(context, { onGrabFinish() })
    }

    private fun onSettingsClick(clickedView: View) {
        viewModel.openSettings(context, traceId)
    }

    /**
     * getLaunchIntentForPackage needs a non-null packageName. Any exception from resolving or
     * starting is logged and swallowed, so onNormalOpen still reports and finishes.
     */
    private fun launchApp() {
        try {
            val pkgMgr = context.packageManager
            val launchIntent = pkgMgr.getLaunchIntentForPackage(packageName!!)
            startActivity(launchIntent)
        } catch (ex: Exception) {
            Log.e(tag, "launchApp error:", ex)
        }
    }


    /**
     * Overrides the title set by showNormalPage and swaps the header background; the drawable must
     * resolve or the !! throws.
     */
    private fun updateTitleAndIcon() {
        titleView.setTitleResources(StringIds.i, StringIds.h)
        val icon = ResourcesCompat.getDrawable(resources, DrawableIds.c, null)
        context.setHeadBackground(icon!!)
    }

    /**
     * Re-syncs the optional switch with the stored scan-check setting each time the fragment
     * resumes, since the setting may have changed elsewhere.
     */
    override fun onResume() {
        super.onResume()
        val appSwitch = clRoot.findViewById<SlidingButton?>(ViewIds.t)
        appSwitch?.isChecked = AppSettings.getInstance().isScanCheckEnabled
    }

    /**
     * The dialog appears only when remote settings enable the scan check and the local setting is
     * off. Positive dismisses and runs afterCheck; negative only dismisses, so the user stays on
     * the page. Otherwise afterCheck runs at once.
     */
    private fun confirmAndContinue(context: Context, afterCheck: () -> Unit) {
        val remote = RemoteSettings.instance
        val need = remote.isEnableScanCheck() && !AppSettings.getInstance().isScanCheckEnabled
        if (need) {
            AlertDialog.Builder(context)
                .setTitle(StringIds.N)
                .setMessage(StringIds.M)
                .setPositiveButton(StringIds.L) { d, w -> onPositiveClick(afterCheck, d, w) }
                .setNegativeButton(StringIds.K) { d, w -> onNegativeClick(d, w) }
                .create()
                .show()
        } else {
            afterCheck()
        }
    }

    private fun onNegativeClick(d: DialogInterface, which: Int) {
        d.dismiss()
    }

    private fun onPositiveClick(afterCheck: () -> Unit, d: DialogInterface, which: Int) {
        d.dismiss()
        afterCheck()
    }
}
