/*
 * Shows the warning screen for a scanned app that the host flags as risky, and lets the user
 * either remove the app or choose to continue past the warning. `initData` copies the app's
 * details from the host `ScanActivity`, fills the app header and reads the requested permissions
 * on a worker thread. It then hands the counts and permission labels back to the UI thread for
 * `bindPermissionLabels`. Clicks start an uninstall whose observer closes the host, open settings
 * or the market permission page, or open a confirm dialog that swaps in `ScanFragment2`. Every
 * click path funnels into `reportEvent` for analytics, which needs `viewModel` to be set first.
 */
package app.scan

import android.content.Context
import android.content.pm.IPackageDeleteObserver
import android.graphics.drawable.Drawable
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import com.miui.global.packageinstaller.ScanApp
import com.miui.global.packageinstaller.activity.ScanActivity
import com.miui.global.packageinstaller.widget.AppView
import com.miui.global.packageinstaller.widget.HeadTitleView
import miuix.animation.Folme
import androidx.fragment.app.Fragment
import app.permission.PermissionInfo2
import app.permission.PermissionInfoUtils
import app.analytics.TrackUtils
import app.base.ConfirmDialog
import app.base.LayoutIds
import app.base.PluralsRes
import app.base.StringIds
import app.base.ViewIds
import app.helper.MarketIntents
import app.helper.PackageUtils
import app.viewmodel.InterceptViewModel

class PermissionInterceptFragment : BaseFragment() {

    private lateinit var viewModel: InterceptViewModel
    /**
     * Set in `onAttach` by casting to `ScanActivity`, so attaching this fragment to any other host
     * throws `ClassCastException`.
     */
    private lateinit var context: ScanActivity
    private var footerMode = 0
    private var packageName: String? = null
    private var appLabel: String? = null
    private var appIcon: Drawable? = null
    private var appSummary: String? = null
    /**
     * Stays -1 until `loadAppInfo` runs and is only sent as an analytics parameter.
     */
    private var oldVersionCode = -1
    private var appSize: Long = 0L
    private var sourceUid = 0
    /**
     * The installer package from the host, passed to `openSettings` and reported as `launch_pkg`.
     */
    private var launchPackage: String? = null
    private val pageType = "piIntercept"
    /**
     * Decided in `initViews` and read in `bindListeners`, so `initViews` must run before
     * `bindListeners` or the title click is never registered.
     */
    private var canShowPermissionTitle = false

    private lateinit var appView: AppView
    private lateinit var tvRiskTitle: TextView
    private lateinit var tvPerTitle: TextView
    private lateinit var tvRiskPerm: TextView
    private lateinit var ivSetting: ImageView
    private lateinit var tvInstall: TextView
    private lateinit var tvContinue: TextView
    private lateinit var tvFooterLabel: TextView
    private lateinit var titleView: HeadTitleView

    override fun getLayoutId(): Int = LayoutIds.fragment_permission_intercept

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = context as ScanActivity
    }

    /**
     * Order matters: `loadAppInfo` fills the fields that `bindAppView` reads, and `viewModel` must
     * exist before any click reaches `reportEvent`.
     */
    override fun initData() {
        loadAppInfo()
        viewModel = ViewModelProvider(context).get(InterceptViewModel::class.java)
        bindAppView()
        // Permission lookup runs off the main thread; `loadPermissions` posts its result back with
        // `runOnUi`.
        getHostActivity().postToWorker { loadPermissions() }
    }

    override fun initViews(v: View) {
        appView = v.findViewById(ViewIds.app_view)
        tvRiskTitle = v.findViewById(ViewIds.tv_risk_title)
        tvPerTitle = v.findViewById(ViewIds.tv_per_title)
        tvRiskPerm = v.findViewById(ViewIds.tv_risk_perm)
        ivSetting = v.findViewById(ViewIds.iv_setting)
        tvInstall = v.findViewById(ViewIds.tv_install)
        titleView = v.findViewById(ViewIds.title_view)
        tvContinue = v.findViewById(ViewIds.tv_continue)
        tvFooterLabel = v.findViewById(ViewIds.tv_footer_label)

        // Touch feedback shrinks the view to 89% scale and 40% alpha while pressed.
        Folme.useAt(tvInstall).touch().setScale(0.89f).setAlpha(0.4f).handleTouchOf(tvInstall)
        if (footerMode == 1) {
            Folme.useAt(tvFooterLabel).touch().setScale(0.89f).setAlpha(0.4f).handleTouchOf(tvFooterLabel)
        }

        canShowPermissionTitle = MarketIntents.isMarketVersionSupported(context)
        if (!canShowPermissionTitle) {
            // Without market support the title loses its compound drawables, and `bindListeners`
            // also skips its click listener.
            tvPerTitle.setCompoundDrawables(null, null, null, null)
        }

        titleView.setTitleResources(StringIds.intercept_title, StringIds.intercept_summary)
        Folme.useAt(ivSetting).touch().setScale(0.89f).setAlpha(0.4f).handleTouchOf(ivSetting)
        tvContinue.text = buildContinueText()
        // `LinkMovementMethod` is what routes taps to the `ClickableSpan`s made by
        // `buildContinueText`; without it the link text is not clickable.
        tvContinue.movementMethod = LinkMovementMethod.getInstance()

        if (footerMode != 0) {
            tvContinue.visibility = View.GONE
        }
    }

    override fun bindListeners() {
        ivSetting.setOnClickListener {
            viewModel.openSettings(context, launchPackage)
        }

        tvInstall.setOnClickListener {
            // A new observer per click; its callback finishes the host activity once the delete
            // reports back.
            val observer = UninstallObserver()
            viewModel.deletePackage(context, getHostActivity().packageManager, sourceUid, observer)
        }

        if (canShowPermissionTitle) {
            tvPerTitle.setOnClickListener {
                MarketIntents.openMarketPermission(context, packageName)
                reportEvent("permissionV2")
            }
        }

        if (footerMode != 0) {
            tvFooterLabel.setOnClickListener {
                showOpenAnywayDialog()
            }
        }
    }

    /**
     * Receives the delete result and closes the host screen whatever `returnCode` is.
     */
    inner class UninstallObserver : IPackageDeleteObserver.Stub() {
        override fun packageDeleted(packageName: String, returnCode: Int) {
            getHostActivity().finish()
        }
    }

    /**
     * Handles the "open anyway" confirmation. The negative button continues to the scan fragment,
     * and the positive button only closes the dialog.
     */
    inner class OpenAnywayDialogListener(
        private val dialog: ConfirmDialog,
    ) : ConfirmDialog.ConfirmCallback {

        override fun onNegative() {
            dialog.dismiss()
            val scan = getHostActivity() as ScanActivity
            val manager = scan.getSupportFragmentManager()
            // If no `ScanFragment2` is in the manager, the dialog is already dismissed and nothing
            // further happens, including no analytics event.
            val permissionFragment = findInterceptFragment(manager) ?: return
            // The flag is set on the host before the transaction that brings the scan fragment
            // back.
            scan.setAdShown(true)

            val transaction = manager.beginTransaction()
            transaction.show(permissionFragment)
            // `show` clears any hidden state, and `replace` puts the found fragment into the host
            // container in place of the current content.
            transaction.replace(scan.getContainerId(), permissionFragment)
            transaction.commit()
            reportEvent("openAnyway")
        }

        override fun onPositive() {
            dialog.dismiss()
        }
    }

    /**
     * Copies the app details from the host activity into fields used for binding, actions and
     * analytics.
     */
    private fun loadAppInfo() {
        packageName = context.getPkgName()
        appLabel = context.getAppLabel()
        appIcon = context.getAppIcon()
        appSummary = context.getVersionName()
        appSize = context.getApkSize()
        launchPackage = context.getInstallerPkgName()
        sourceUid = context.getAppUserId()
        oldVersionCode = context.getVersionCode()
        // The risk title is always formatted with the fixed count 1.
        tvRiskTitle.text = String.format(getString(StringIds.risk_title_format), 1)
    }

    private fun bindAppView() {
        appView.setAppInfo(appIcon, appLabel.orEmpty(), appSummary.orEmpty(), appSize)
    }

    /**
     * Runs on the worker thread. It counts dangerous permissions among all requested ones and
     * keeps labels only for permissions found in `labelMap`. `LinkedHashMap` keeps request order,
     * and a permission requested twice keeps one entry. For example, requesting `CAMERA`,
     * `READ_SMS` and an unknown `X` gives three requested and two labeled.
     */
    private fun loadPermissions() {
        val labelMap = PermissionInfoUtils.getPermissionInfoMap(getHostActivity())
        val requestedPermissions = PackageUtils.getRequestedPermissions(packageName)
        val totalLabel = LinkedHashMap<String, PermissionInfo2>()
        val riskyLabel = LinkedHashMap<String, PermissionInfo2>()
        var dangerousCount = 0

        for (permission in requestedPermissions) {
            if (PermissionInfoUtils.isDangerous(permission)) {
                dangerousCount++
            }
            for (known in labelMap.keys) {
                // `TextUtils.equals` also treats two nulls as equal; the `break` stops at the
                // first matching key.
                if (TextUtils.equals(permission, known)) {
                    val info = labelMap[known]!!
                    totalLabel[permission] = info
                    if (PermissionInfoUtils.isRisky(permission)) {
                        riskyLabel[permission] = info
                    }
                    break
                }
            }
        }

        getHostActivity().runOnUi {
            bindPermissionLabels(requestedPermissions.size, dangerousCount, totalLabel, riskyLabel)
        }
    }

    private fun bindPermissionLabels(
        totalReqPermCount: Int,
        privacyPermCount: Int,
        totalLabel: Map<String, PermissionInfo2>,
        riskyLabel: Map<String, PermissionInfo2>,
    ) {
        // The result arrives asynchronously, so the views are skipped if the fragment has since
        // been detached.
        if (!isAdded) return
        val resources = ScanApp.getAppContext().resources
        // The count is passed twice: once to pick the plural form and once as the format argument.
        val allPerms = resources.getQuantityString(PluralsRes.requested_permission_count, totalReqPermCount, totalReqPermCount)
        val privacyCount = resources.getQuantityString(PluralsRes.privacy_permission_count, privacyPermCount, privacyPermCount)

        // With 12 requested and 3 dangerous, the title combines both strings; with 0 dangerous,
        // only the requested-count string is shown.
        if (privacyPermCount > 0) {
            tvPerTitle.text = String.format(resources.getString(StringIds.permission_count_format), allPerms, privacyCount)
        } else {
            tvPerTitle.text = allPerms
        }

        // Risky permissions take priority; the full labeled list is shown only when none are
        // risky.
        if (riskyLabel.isNotEmpty()) {
            val builder = StringBuilder()
            for (label in riskyLabel.keys) {
                val entry = riskyLabel[label]
                val name = entry?.label
                builder.append("— ").append(name).append("\n")
            }
            // Drops the trailing newline, so "— A\n— B\n" becomes "— A\n— B". An empty map leaves
            // no newline and sets empty text.
            if (builder.contains("\n")) {
                tvRiskPerm.text = builder.substring(0, builder.length - 1)
            } else {
                tvRiskPerm.text = builder.toString()
            }
            return
        }

        val textBuilder = StringBuilder()
        for (label in totalLabel.keys) {
            val entry = totalLabel[label]
            val name = entry?.label
            textBuilder.append("— ").append(name).append("\n")
        }
        if (textBuilder.contains("\n")) {
            tvRiskPerm.text = textBuilder.substring(0, textBuilder.length - 1)
        } else {
            tvRiskPerm.text = textBuilder.toString()
        }
    }

    // Replaces the link spans of the HTML text with spans that open the "open anyway" dialog.
    private fun buildContinueText(): CharSequence {
        // The HTML string's link spans mark which part of the text opens the dialog; their URLs
        // are discarded.
        val html = Html.fromHtml(getString(StringIds.continue_install_link))
        val builder = SpannableStringBuilder(html)
        val spans = builder.getSpans(0, html.length, URLSpan::class.java)

        // With no links, the parsed text is returned unchanged and nothing in it is clickable.
        if (spans.isEmpty()) {
            return html
        }

        for (urlSpan in spans) {
            // Start and end are read before `removeSpan`, because a removed span no longer reports
            // its position.
            val start = builder.getSpanStart(urlSpan)
            val end = builder.getSpanEnd(urlSpan)
            builder.removeSpan(urlSpan)
            if (start >= 0 && end >= 0) {
                builder.setSpan(
                    object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            showOpenAnywayDialog()
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            super.updateDrawState(ds)
                            // Keeps the span's link colour from `super` but removes the underline.
                            ds.isUnderlineText = false
                        }
                    },
                    start,
                    end,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE,
                )
            }
        }

        return builder
    }

    /**
     * Shared by the footer label and the continue link. Each call creates a new dialog whose
     * listener holds that dialog so it can dismiss it.
     */
    private fun showOpenAnywayDialog() {
        val dialog = ConfirmDialog(getHostActivity())
        dialog.setListener(OpenAnywayDialogListener(dialog))
        dialog.show()
        // `initViews` is called only after `show`.
        dialog.initViews()
        reportEvent("showOpenAnyWay")
    }

    /**
     * Returns the first `ScanFragment2` in the manager's current fragment list, or null when there
     * is none.
     */
    private fun findInterceptFragment(fm: FragmentManager): Fragment? {
        val fragments = fm.fragments
        for (fragment in fragments) {
            if (fragment is ScanFragment2) {
                return fragment
            }
        }
        return null
    }

    /**
     * Sends a click event with the package, both version codes, the launcher package and page
     * type. The market version is added only when the market app is available.
     */
    private fun reportEvent(label: String) {
        val params = HashMap<String, Any>()
        params["page_package_name"] = packageName.orEmpty()
        params["old_version_code"] = oldVersionCode
        params["version_code"] = viewModel.getVersionCode()
        params["page_package_name"] = packageName.orEmpty()
        params["launch_pkg"] = launchPackage.orEmpty()
        params["cur_page_type"] = pageType

        val appContext = ScanApp.getAppContext()
        if (MarketIntents.isMarketAvailable(appContext)) {
            params["mipicks_v"] = MarketIntents.getMarketVersion()
        }

        TrackUtils.trackItemClickWithExtras(label, params)
    }
}
