/*
 * Runs the install-scan screen: reads the app's details from the host ScanActivity on attach,
 * inflates a phone or tablet layout, and, once privacy is accepted, starts the scan animation, the
 * block check and ad loading through an activity-scoped InterceptViewModel. The ViewModel
 * publishes string events on a LiveData. Each event either switches to the result page, opens a
 * grab, risk or virus fragment, or places one ad into the ad containers. The shared
 * viewModel.isAdShown flag lets only the first ad path that succeeds fill the container; later
 * paths return early. The call order matters: onAttach must fill the fields before getLayoutId and
 * initViews run, and initData must create the ViewModel before any event or click reaches it.
 */
package app.scan

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.ad.NativeAdManager
import app.analytics2.InstallerStats
import app.base.DrawableIds
import app.base.LayoutIds
import app.base.StringIds
import app.base.ViewIds
import app.config.RemoteSettings
import app.helper.AdButtonStyler
import app.helper.DensityUtil
import app.helper.ImageLoaderUtils
import app.helper.MarketIntents
import app.helper.NetworkUtils
import app.helper.PackageUtils
import app.helper.SystemInfo
import app.helper.UrlTemplate
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener
import app.prefs.AppSettings
import app.viewmodel.InterceptViewModel
import com.miui.global.packageinstaller.Ad.ADDataModel
import com.miui.global.packageinstaller.Ad.model.Advertisement
import com.miui.global.packageinstaller.Ad.model.GlobalAdvertisement
import com.miui.global.packageinstaller.ScanApp
import com.miui.global.packageinstaller.activity.ScanActivity
import com.miui.global.packageinstaller.widget.AppView
import com.miui.global.packageinstaller.widget.HeadTitleView
import com.miui.global.packageinstaller.widget.WaitingTextView
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd
import animation.ScanView
import miuix.animation.Folme
import com.nostra13.universalimageloader.core.assist.FailReason

/**
 * Scan screen: shows the scan progress, the result page and the ads,
 * driven by the events of [InterceptViewModel].
 */
class ScanFragment2 : BaseFragment(), NativeAdManager.LoadListener {

    /* ------------------------------------------------------------------ */
    /* ViewModel + observer                                                 */
    /* ------------------------------------------------------------------ */
    private lateinit var viewModel: InterceptViewModel
    /**
     * Kept as a field so the same instance can be removed later; observeForever is not tied to a
     * lifecycle, so it is removed again in observeViewModel and onDestroy.
     */
    private lateinit var observer: Observer<String>

    /* ------------------------------------------------------------------ */
    /* Views — looked up in initViews()                                     */
    /* ------------------------------------------------------------------ */
    private lateinit var scanningText:  WaitingTextView
    /**
     * Assigned only in initViews; reading any of these views before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var resultLayout:  RelativeLayout
    private lateinit var appView:       AppView
    private lateinit var settingIcon:   ImageView
    private lateinit var btnCancel:     Button
    private lateinit var scanView:      ScanView
    private lateinit var scanContainer: LinearLayout
    private lateinit var titleView:     HeadTitleView

    /* ------------------------------------------------------------------ */
    /* Result buttons and ad containers (only written in initViews)        */
    /* ------------------------------------------------------------------ */
    private lateinit var sflOk:  FrameLayout
    private lateinit var btnOk:  Button
    /**
     * Nullable because findViewById returns null when the inflated layout lacks the id; the ad
     * methods either check these or dereference them with !!.
     */
    private var          okContainer:  FrameLayout?    = null
    private var          adTopContainer: LinearLayout? = null
    private var          adContainer:    LinearLayout? = null

    /* ------------------------------------------------------------------ */
    /* Other lazily-assigned references                                     */
    /* ------------------------------------------------------------------ */
    private lateinit var activity2:     ScanActivity

    /* ------------------------------------------------------------------ */
    /* State (passed in from ScanActivity)                                 */
    /* ------------------------------------------------------------------ */
    private lateinit var materialUrl:    String
    /**
     * Set from the host activity in onAttach, except materialUrl, which initData reads from
     * RemoteSettings and showAdOkSpin uses as the image source.
     */
    private lateinit var appName:        String
    private lateinit var appVersion:     String

    private var packageName:  String? = null
    private var referrer:     String? = null
    private var appIcon:      Drawable? = null
    /**
     * Filled from activity2.getApkSize() in onAttach and passed to AppView.setAppInfo as its
     * fourth argument.
     */
    private var versionCode:  Long    = 0L
    private var apkPath:      String? = null
    /**
     * Filled from activity2.getVersionCode() and passed on to viewModel.init and startBlockCheck.
     */
    private var scanFlags:    Int     = 0
    private var isPad:        Boolean = false

    private val TAG = "ScanFragment"

    /**
     * Called last in initData, after the scan has started, so the ViewModel can schedule the
     * backup ad.
     */
    private fun startScan() {
        viewModel.scheduleOkSpinAd()
    }

    /* ------------------------------------------------------------------ */
    /* Lifecycle callbacks                                                  */
    /* ------------------------------------------------------------------ */

    override fun onVisibilityChanged(visible: Boolean) {
        // When the fragment becomes visible again and the host reports an ad already shown, the
        // result page is rebuilt from the latest event value. The risk and virus events, or no
        // value at all, leave the page unchanged. For the ad events only the normal page and title
        // are restored; the ad view is not added again.
        super.onVisibilityChanged(visible)
        if (!visible) return
        val activity = getHostActivity() as ScanActivity
        if (!activity.isAdShown()) return

        // Restore the result page for the current event.
        when (viewModel.events.value as? String) {
            "show_ad_okspin"        -> { showNormalPage(); showAdOkSpin(); initTitleBar() }
            "show_grab_page",
            "show_normal_page"      -> { showNormalPage(); initTitleBar() }
            "show_ad_view",
            "show_ad_list_view",
            "show_carouse_ad_view"  -> { showNormalPage(); initTitleBar() }
        }
    }

    /**
     * Copies everything it needs from the host at attach time so that getLayoutId, which reads
     * isPad, and initAppView have their values. A host that is not a ScanActivity fails the cast
     * here.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity2    = context as ScanActivity
        packageName  = activity2.getPkgName()
        referrer     = activity2.getInstallerPkgName()
        appIcon      = activity2.getAppIcon()
        appName      = activity2.getAppLabel()
        appVersion   = activity2.getVersionName()
        versionCode  = activity2.getApkSize()
        apkPath      = activity2.getApkPath()
        scanFlags    = activity2.getVersionCode()
        isPad        = DensityUtil.isPad(activity2)
    }

    /**
     * Depends on isPad, so it is only correct after onAttach has run.
     */
    override fun getLayoutId(): Int =
        if (isPad) LayoutIds.fragment_scan_pad
        else       LayoutIds.fragment_scan

    /**
     * Looks up every lateinit view, sets the initial scan title and adds the touch effect.
     * bindListeners and the UI methods assume this has already run.
     */
    override fun initViews(v: View) {
        // ── core views ───────────────────────────────────────
        scanningText  = v.findViewById(ViewIds.wt_scanning)
        resultLayout  = v.findViewById(ViewIds.rl_result)
        appView       = v.findViewById(ViewIds.app_view)
        settingIcon   = v.findViewById(ViewIds.iv_setting)
        scanView      = v.findViewById(ViewIds.scan_view)
        scanContainer = v.findViewById(ViewIds.scan_container)
        titleView     = v.findViewById(ViewIds.title_view)

        // ── result buttons ───────────────────────────────────
        AdButtonStyler.showButtons(resultLayout)
        sflOk        = v.findViewById(ViewIds.sfl_ok)
        btnOk        = v.findViewById(ViewIds.btn_ok)
        okContainer  = v.findViewById(ViewIds.ok_container)
        btnCancel    = v.findViewById(ViewIds.btn_cancel)

        // ── ad containers ────────────────────────────────────
        adTopContainer = v.findViewById(ViewIds.ad_top_container)
        adContainer    = v.findViewById(ViewIds.ad_container)

        // ── initial text ─────────────────────────────────────
        val title = getString(StringIds.scan_title)
        val sub   = getString(StringIds.scan_subtitle)
        titleView.setTitleAndSubTitle(title, sub)

        // ── Folme touch effect on settings icon ──────────────
        Folme.useAt(settingIcon)
            .touch()
            .setScale(.89f)
            .setAlpha(.4f)
            .handleTouchOf(settingIcon)
    }

    /**
     * The cancel button launches the installed app; showNormalPage relabels it with the open-app
     * text.
     */
    override fun bindListeners() {
        settingIcon.setOnClickListener { onSettingClick() }
        btnOk.setOnClickListener       { onOkClick() }
        btnCancel.setOnClickListener   { onOpenClick() }
    }

    /**
     * Without a package name nothing is set up, so viewModel and materialUrl stay uninitialized.
     */
    override fun initData() {
        val pkg = packageName ?: return

        // Create + wire ViewModel
        viewModel = ViewModelProvider(activity2).get(InterceptViewModel::class.java)
        viewModel.init(pkg, referrer, scanFlags, appName)

        observeViewModel()

        materialUrl = RemoteSettings.instance.getBackupAdCreative()

        // Shows the app info and the waiting text even before privacy is accepted; the scan and
        // the ads wait for the check below.
        initAppView()

        val activity = getHostActivity() as ScanActivity
        // Reporting, ad setup, the scan and the ad schedule run in this order, and only once
        // privacy has been accepted.
        if (activity.isPrivacyAccepted()) {
            reportAdShow()
            initAd()
            startScanning()
            startScan()
        }
    }

    /* ------------------------------------------------------------------ */
    /* ViewModel event observer                                             */
    /* ------------------------------------------------------------------ */

    private fun observeViewModel() {
        // initData runs again once privacy is accepted; one observer stays live.
        if (::observer.isInitialized) viewModel.events.removeObserver(observer)
        // Dispatches on the exact event string; an unknown string does nothing.
        observer = Observer<String> { event ->
            if (!isAdded) return@Observer   // ignore events while not attached
            when (event) {
                "show_ad_okspin"        -> showAdOkSpin()
                "show_ad_view"          -> showAdView()
                "show_ad_list_view"     -> showAdList3()
                "show_carouse_ad_view"  -> showCarouselAd()
                "show_normal_page"      -> showNormalPage()
                "show_grab_page"        -> showGrabPage()
                "show_risk_page"        -> showRiskPage()
                "show_virus_page"       -> showVirusPage()
            }
        }
        // LiveData hands the current value to a newly registered observer, so re-registering after
        // a second initData replays the last event.
        viewModel.events.observeForever(observer)
    }

    /* ------------------------------------------------------------------ */
    /* UI methods                                                           */
    /* ------------------------------------------------------------------ */

    /** Switch to the normal "scan done" layout (no virus / no grab). */
    private fun showNormalPage() {
        // Returns without touching views when the fragment is detached, because getString and
        // resources need an attached fragment.
        if (!isAdded) return

        val headBg = ResourcesCompat.getDrawable(resources, DrawableIds.head_bg_safe, null)
        activity2.setHeadBackground(headBg!!)
        settingIcon.visibility = View.VISIBLE
        titleView.setTitleResources(StringIds.safe_title, StringIds.safe_subtitle)
        scanView.stopScanAnimation()
        scanningText.pauseWaiting()
        scanContainer.visibility = View.GONE
        scanView.visibility      = View.GONE
        resultLayout.visibility  = View.VISIBLE
        btnCancel.text           = getString(StringIds.open_app)

        // The "more" button is only revealed when a market app is available; otherwise it keeps
        // whatever visibility the layout gives it.
        if (MarketIntents.isMarketAvailable(activity2)) {
            sflOk.visibility   = View.VISIBLE
            btnOk.visibility   = View.VISIBLE
            btnOk.text         = getString(StringIds.btn_more)
        }
        // Calls the ad callback directly, so reaching the result page can start ad loading even
        // without a callback from NativeAdManager.
        onAdLoaded()
    }

    /** Set the result title and header background. */
    private fun initTitleBar() {
        titleView.setTitleResources(StringIds.result_title, StringIds.result_subtitle)
        val headBg = ResourcesCompat.getDrawable(resources, DrawableIds.head_bg_result, null)
        activity2.setHeadBackground(headBg!!)
    }

    /**
     * Adds PermissionInterceptFragment over the activity container and hides this fragment in the
     * same transaction; onVisibilityChanged restores the result page when this fragment is shown
     * again.
     */
    private fun showGrabPage() {
        val headBg = ResourcesCompat.getDrawable(resources, DrawableIds.head_bg_grab, null)
        activity2.setHeadBackground(headBg!!)

        val fragment: Fragment = PermissionInterceptFragment()
        val act  = getHostActivity() as ScanActivity
        val fm   = act.supportFragmentManager
        fm.beginTransaction()
            .add(act.getContainerId(), fragment)
            .hide(this)
            .commit()
    }

    /**
     * Pairs each ADDataModel with the INativeAd at the same index and tries each of its
     * advertisements in turn. Nothing is shown if either list is null or empty or their sizes
     * differ. For example, 2 models and 3 icon ads return at once.
     */
    private fun showAdList3() {
        if (viewModel.isAdShown) return

        val list     = viewModel.adList
        val iconList = viewModel.iconAdList

        if (list.isNullOrEmpty() || iconList.isNullOrEmpty() || list.size != iconList.size) return

        // Zipping the index range with itself yields (0,0), (1,1), and so on, so pos and bean
        // always hold the same index.
        outer@ for ((pos, bean) in list.indices.zip(list.indices)) {
            val model  = list[pos] as ADDataModel
            val native = iconList[bean] as INativeAd

            var adListView: View? = null
            val len = model.advertisements.size
            Log.d(TAG, "showAds len=$len")

            for (i in 0 until len) {
                val advertisement = model.advertisements[i] as Advertisement
                val adBean        = advertisement.createAndAttachView(native, adContainer)
                adListView        = adBean.adView
                Log.d(TAG, "showAdList() adview: $adListView")

                // True when the SDK returned no view; the advertisement then builds its own view
                // with adTopContainer as the parent argument.
                val buttonBuilt = (adListView == null)
                if (buttonBuilt) {
                    adListView = advertisement.createAppContent(activity2, adTopContainer)
                    Log.d(TAG, "showAdList() create adview by old: $adListView")
                }

                if (adListView != null) {
                    // After the first view is added, isAdShown is true, so the next non-null view
                    // ends both loops; the header step below still runs.
                    if (viewModel.isAdShown) break@outer

                    adContainer!!.addView(adListView)
                    adTopContainer!!.visibility = View.VISIBLE
                    viewModel.isAdShown         = true
                    // Records which ad source filled the slot, for later reporting by the
                    // ViewModel.
                    viewModel.installerSource   = advertisement.source

                    val finalAd = advertisement
                    adTopContainer!!.visibility = View.VISIBLE
                    // Exposure is reported 50 ms later on the main thread through the container's
                    // handler, not in the same call that adds the view.
                    adContainer!!.postDelayed({ reportAdListExposure(finalAd) }, 50)
                }
            }
        }

        // If the container holds any child at this point, the list header is inserted at index 0
        // so it sits above the ad views.
        if ((adContainer!!.childCount) > 0) {
            val stub = View.inflate(activity2, LayoutIds.ad_list_header, null)
            adContainer!!.addView(stub, 0)
        }
    }

    /**
     * Shows one native ad from viewModel.getAdvertisement(). It first uses the SDK view and falls
     * back to advertisement.createView. Banner ads add no view here, yet they still set the flag
     * and report exposure.
     */
    private fun showAdView() {
        if (viewModel.isAdShown) return

        Log.d("AD-nativeAd", "show ad view")

        val adTopCont = adTopContainer
        val adCont    = adContainer
        if (adCont == null || adTopCont == null) return

        val advertisement = viewModel.getAdvertisement() ?: return

        val nativeAd = viewModel.nativeAd
        val bean     = advertisement.createAndAttachView(nativeAd, adCont)
        val isBanner = bean.isBannerAd
        var adView   = bean.adView
        Log.d(TAG, "showAds() adview: $adView")

        val buttonBuilt = (adView == null && !isBanner)
        if (buttonBuilt) {
            adView = advertisement.createView(activity2, adTopCont)
            Log.d(TAG, "showAds() create adview by old: $adView")
        }

        // removeAllViews makes this ad replace whatever the container held instead of stacking
        // under it.
        if (!isBanner && adView != null) {
            adCont.removeAllViews()
            adCont.addView(adView)
        }

        if (adView != null || isBanner) {
            if (viewModel.isAdShown) return
            viewModel.isAdShown = true

            val templateUsing = advertisement.templateUsing
            viewModel.installerSource = advertisement.source
            adTopCont.visibility      = View.VISIBLE

            // templateUsing is read before posting, so the report uses the value from the moment
            // the ad was placed.
            adCont.postDelayed({ reportAdExposure(advertisement, templateUsing) }, 50)
        }
    }

    private fun reportAdExposure(advertisement: Advertisement, templateUsing: Int) {
        Log.d(TAG, "showAD=" + advertisement.source + "," + templateUsing +
                "," + NetworkUtils.getNetworkType())
        // Sends the source, format type and installer package to InstallerStats; the network type
        // only goes to the log.
        InstallerStats.reportAdShow(advertisement.source, advertisement.formatType, referrer)
    }

    private fun reportAdListExposure(advertisement: Advertisement) {
        Log.d(TAG, "showADList=" + advertisement.source + "," + NetworkUtils.getNetworkType())
        InstallerStats.reportAdListShow(advertisement.source)
    }

    /**
     * Unlike the other ad paths it does not set installerSource, and it reports with the literal
     * "carousel" for both source and format.
     */
    private fun showCarouselAd() {
        if (viewModel.isAdShown) {
            Log.d("AD-nativeAd", "has show ad view")
            return
        }
        val adView = viewModel.getCarouselAdView()
        if (adView == null) {
            Log.d("AD-nativeAd", "carousel ad view is null. ")
            return
        }
        adContainer!!.removeAllViews()
        adContainer!!.addView(adView)
        viewModel.isAdShown          = true
        adTopContainer!!.visibility  = View.VISIBLE

        adContainer!!.postDelayed({ reportCarouselAdExposure() }, 50)
    }

    private fun reportCarouselAdExposure() {
        Log.d("AD-nativeAd", "show Carousel AD view")
        InstallerStats.reportAdShow("carousel", "carousel", referrer)
    }

    /**
     * Backup ad: a remote image that opens a click URL. It runs only when NativeAdManager is not
     * blocked, the recommend setting is above 0, the network is available and both containers
     * exist.
     */
    private fun showAdOkSpin() {
        if (viewModel.isAdShown)
            return

        val native   = NativeAdManager.getInstance()
        // Only a value greater than 0 enables the backup ad; 0 or a negative value disables it.
        val enabled  = AppSettings.getInstance().adsRecommendEnable > 0
        if (!native.adBlocked && enabled &&
            NetworkUtils.isNetworkAvailable(ScanApp.getAppContext()) &&
            adContainer != null && adTopContainer != null) {
            try {
                // The click URL comes from remote config with the gaid filled into its template by
                // UrlTemplate.applyTemplate.
                val url     = RemoteSettings.instance.getPiBackupAdClickUrl()
                val gaid    = AppSettings.getInstance().gaid
                val fullUrl = UrlTemplate.applyTemplate(url, gaid)

                val layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)
                val materialImagev = ImageView(activity2)
                layoutParams.gravity = Gravity.CENTER
                // Fixes the image at 300 by 250 dp, converted to pixels for this screen, and
                // FIT_XY stretches the bitmap to that box.
                layoutParams.width   = DensityUtil.dp2px(ScanApp.getAppContext(), 300f)
                layoutParams.height  = DensityUtil.dp2px(ScanApp.getAppContext(), 250f)
                materialImagev.scaleType = ImageView.ScaleType.FIT_XY
                materialImagev.layoutParams = layoutParams

                // The view is only inserted once the image has finished loading; a failed or
                // cancelled load leaves the container and the flag untouched, so another ad event
                // can still fill the slot.
                ImageLoaderUtils.loadImageWithListener(
                    materialUrl, materialImagev,
                    ImageLoaderUtils.plainOptions,
                    object : ImageLoadingListener {
                        override fun onLoadingStarted(imageUri: String?, view: View?) {}
                        override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {}
                        override fun onLoadingCancelled(imageUri: String?, view: View?) {}
                        override fun onLoadingComplete(
                            imageUri: String?,
                            view: View?,
                            loadedImage: Bitmap?
                        ) {
                            // Checked again because another ad path may have set the flag while
                            // the image was loading.
                            if (viewModel.isAdShown)
                                return

                            adContainer!!.removeAllViews()
                            adContainer!!.addView(materialImagev)
                            viewModel.isAdShown         = true
                            adTopContainer!!.visibility = View.VISIBLE

                            // Asks the ViewModel to schedule its fallback once the backup image is
                            // on screen.
                            viewModel.scheduleFallback()
                        }
                    })

                val capturedUrl     = fullUrl   // captured by lambda below
                // The click handler is attached right away, but it can only fire after the image
                // is added in onLoadingComplete.
                materialImagev.setOnClickListener { view ->
                    onAdMaterialClick(capturedUrl)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /** Handles a click on the backup ad image and opens its click URL. */
    private fun onAdMaterialClick(pgdUrl: String) {
        // Tells the ViewModel about the fallback before leaving for the URL, so it runs even if
        // starting the activity throws.
        viewModel.fallbackToAd()
        try {
            val intent: Intent = PackageUtils.buildViewIntent(Uri.parse(pgdUrl))
            startActivity(intent)
        } catch (e: Exception) {
            Log.e(TAG, e.message!!)
        }
    }

    /**
     * Opens VirusDetailFragment with the block description and title from the ViewModel, then
     * reports the risk check with its block type.
     */
    private fun showRiskPage() {
        val headBg = ResourcesCompat.getDrawable(resources, DrawableIds.head_bg_risk, null)
        activity2.setHeadBackground(headBg!!)

        val args = Bundle()
        args.putString("virusDesc", viewModel.blockDescription)
        args.putString("virusTitle", viewModel.blockTitle)
        openPage(VirusDetailFragment::class.java, args)

        InstallerStats.reportRiskAppChecked(referrer, packageName, viewModel.blockType)
    }

    /**
     * Opens VirusSimpleFragment with only the block reason as "virusDesc", then reports the virus
     * check.
     */
    private fun showVirusPage() {
        val headBg = ResourcesCompat.getDrawable(resources, DrawableIds.head_bg_risk, null)
        activity2.setHeadBackground(headBg!!)

        val args = Bundle()
        args.putString("virusDesc", viewModel.blockReason)
        openPage(VirusSimpleFragment::class.java, args)

        InstallerStats.reportVirusChecked(referrer, packageName)
    }

    /** Launch the target app. */
    private fun launchApp() {
        // Any exception while launching is logged and swallowed; onOpenClick still reports the
        // event and finishes the activity.
        try {
            val pm     = activity2.packageManager
            val intent = pm.getLaunchIntentForPackage(packageName!!)
            startActivity(intent)
        } catch (e: Exception) {
            Log.e(TAG, "launchApp error:", e)
        }
    }

    /**
     * Reports the install start and a page view for the current NativeAdManager placement;
     * initData calls it only after privacy is accepted.
     */
    private fun reportAdShow() {
        InstallerStats.reportInstallStart(referrer, packageName)
        GlobalAdvertisement.reportPV(NativeAdManager.getInstance().placeId)
    }

    /* ------------------------------------------------------------------ */
    /* Click handlers                                                       */
    /* ------------------------------------------------------------------ */

    private fun onSettingClick() {
        viewModel.openSettings(activity2, referrer)
    }

    /**
     * The market is opened before the event is reported and the activity finishes, so the market
     * activity starts while this one closes.
     */
    private fun onOkClick() {
        MarketIntents.openMarketHome(activity2)
        viewModel.reportPageEvent("piInstallComplete", "moreV2")
        activity2.finish()
    }

    private fun onOpenClick() {
        launchApp()
        viewModel.reportPageEvent("piInstallComplete", "open")
        activity2.finish()
    }

    /* ------------------------------------------------------------------ */
    /* Scanning animation                                                   */
    /* ------------------------------------------------------------------ */

    private fun initAppView() {
        // Passes the icon, label, version name and the value held in versionCode to the app
        // header, then starts the waiting animation on the "scanning" text.
        appView.setAppInfo(appIcon, appName, appVersion, versionCode)
        scanningText.setWaitting(StringIds.scanning)
        scanningText.resumeWaiting()
    }

    /**
     * The animation keeps running until showNormalPage stops it; the block check gets the same
     * package, APK path and flags that were given to viewModel.init.
     */
    private fun startScanning() {
        scanView.startScanAnimation()
        viewModel.startBlockCheck(packageName, apkPath, scanFlags)
    }

    private fun initAd() {
        // The ad manager is initialized with its placement id only when SystemInfo reports a tier
        // 1 to 3 system; the load listener is registered in every case.
        if (SystemInfo.isTier123()) {
            NativeAdManager.getInstance().init(activity2, "10002")
        }
        NativeAdManager.getInstance().setLoadListener(this)
    }

    /**
     * Reached both from NativeAdManager and directly from showNormalPage; the ViewModel decides
     * whether ads may load, and otherwise only a log line is written.
     */
    override fun onAdLoaded() {
        if (viewModel.shouldShowAdsRecommend()) {
            viewModel.loadAd()
        } else {
            Log.d("AD-nativeAd", " not get ad because ad switch turn off or virus")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears this fragment from the NativeAdManager singleton's listeners and resets its
        // loaded flag, so a later screen starts without them.
        NativeAdManager.getInstance().setLoadListener(null)
        NativeAdManager.getInstance().setDislikeListener(null)
        NativeAdManager.getInstance().setAdLoaded(false)
        // The observer is only created after viewModel is assigned, so this check also keeps
        // viewModel from being read while uninitialized.
        if (::observer.isInitialized) viewModel.events.removeObserver(observer)
    }
}
