/*
 * Shows an app's details with a titled risk description and offers settings, keep and uninstall
 * actions. initData reads app info from the host ScanActivity and virusTitle and virusDesc from
 * the fragment arguments. It then gets the activity-scoped InterceptViewModel and fills the views
 * through updateUi. bindListeners runs last, by BaseFragment's order, so every view it touches
 * already exists. Uninstall hands a delete request to the view model and records a click event.
 * The activity finishes when the delete observer reports back.
 */
package app.scan

import android.content.Context
import android.content.pm.IPackageDeleteObserver
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.analytics.TrackUtils
import app.base.LayoutIds
import app.base.StringIds
import app.base.ViewIds
import app.viewmodel.InterceptViewModel
import com.miui.global.packageinstaller.activity.ScanActivity
import com.miui.global.packageinstaller.widget.AppView
import com.miui.global.packageinstaller.widget.HeadTitleView
import miuix.animation.Folme

class VirusDetailFragment : BaseFragment() {

    private lateinit var titleView: HeadTitleView
    private lateinit var appView: AppView
    private lateinit var tvRiskTitle: TextView
    private lateinit var tvRiskDesc: TextView
    private lateinit var ivSetting: ImageView
    private lateinit var tvKeep: TextView
    private lateinit var tvUninstall: TextView

    private var appIcon: Drawable? = null
    private var appTitle: String?= null
    private var appSubtitle: String?= null
    private var appSize: Long = 0L
    private var virusTitle: String ?= null
    private var virusDesc: String ?= null

    /**
     * Fixed source tag, passed first to TrackUtils when uninstall is recorded.
     */
    private val source = "piVirus"
    private var mode = 0
    private var packageName: String? = null
    private var appLabel: String? = null
    private var riskLevel: Int = 0
    private lateinit var viewModel: InterceptViewModel

    /**
     * Holds the same host as BaseFragment.activity, but typed as ScanActivity for its app-info
     * getters.
     */
    private lateinit var context: ScanActivity

    override fun getLayoutId(): Int = LayoutIds.fragment_virus

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Runs after super, so both fields point at the host; this cast throws unless the host is
        // a ScanActivity.
        this.context = context as ScanActivity
    }

    override fun initViews(v: View) {
        titleView = v.findViewById(ViewIds.title_view)
        appView = v.findViewById(ViewIds.app_view)
        tvRiskTitle = v.findViewById(ViewIds.tv_risk_title)
        ivSetting = v.findViewById(ViewIds.iv_setting)
        tvKeep = v.findViewById(ViewIds.tv_keep)
        tvUninstall = v.findViewById(ViewIds.tv_uninstall)
        tvRiskDesc = v.findViewById(ViewIds.tv_risk_desc)

        // 应用默认控件按压效果,这里是删除的按钮
        Folme.useAt(tvUninstall).touch().setScale(0.89f).setAlpha(0.4f).handleTouchOf(tvUninstall)

        titleView.setTitleResources(StringIds.virus_detail_title, StringIds.virus_detail_summary)
        // On touch the settings icon scales to 0.89 and fades to 0.4 alpha, the same press effect
        // as the uninstall button.
        Folme.useAt(ivSetting).touch().setScale(0.89f).setAlpha(0.4f).handleTouchOf(ivSetting)
        if(mode == 1){
            Folme.useAt(tvKeep).touch().setScale(0.89f).setAlpha(0.4f).handleTouchOf(tvKeep)
        }
    }

    override fun initData() {

        // The host getters are paired as written: appLabel takes getPkgName, and packageName takes
        // getInstallerPkgName.
        appLabel = context.getPkgName()
        appTitle = context.getAppLabel()
        appIcon = context.getAppIcon()
        appSubtitle = context.getVersionName()
        appSize = context.getApkSize()
        packageName = context.getInstallerPkgName()
        // riskLevel receives getAppUserId and is passed on as deleteApp's second argument.
        riskLevel = context.getAppUserId()

        // With no arguments bundle, both strings stay null.
        virusDesc = arguments?.getString("virusDesc")
        virusTitle = arguments?.getString("virusTitle")
        // Scoping the provider to the activity returns the one InterceptViewModel shared by every
        // fragment of this ScanActivity.
        viewModel =  ViewModelProvider(context).get(InterceptViewModel::class.java)
        // Must run after every field above is loaded, because updateUi only reads them.
        updateUi()
    }

    override fun bindListeners() {
        ivSetting.setOnClickListener {
            // packageName here holds the getInstallerPkgName result.
            viewModel.openSettings(context,packageName)
        }

        tvKeep.setOnClickListener {
            // Keep only closes the host; it sends no delete request.
            activity.finish()
        }

        tvUninstall.setOnClickListener {
            viewModel.deleteApp(activity.packageManager,riskLevel,object :
                IPackageDeleteObserver.Stub() {
                override fun packageDeleted(packageName: String, returnCode: Int) {
                    // The host finishes whatever returnCode the delete reports.
                    activity.finish()
                }
            })
            // The click is recorded as soon as the delete request is sent, not when it completes.
            uninstallApp()
        }
    }

    private fun updateUi() {
        // Null title or subtitle are shown as empty strings.
        appView.setAppInfo(appIcon, appTitle ?: "",
            appSubtitle ?: "", appSize)
        // With title T and description D, the text is T, a blank line, the virus_desc_label
        // string, then D on its own line.
        tvRiskDesc.text = virusTitle + "\n\n" + getString(StringIds.virus_desc_label) +"\n" + virusDesc
    }

    private fun uninstallApp(){
        // Both values are force-unwrapped, so a null packageName or appLabel throws here.
        TrackUtils.trackItemClick(source,"uninstall",packageName!!,appLabel!!)
    }
}
