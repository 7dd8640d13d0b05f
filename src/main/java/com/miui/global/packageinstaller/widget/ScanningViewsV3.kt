/*
 * A scroll container inflates one of two layouts holding three ScanningViewV3 rows (virus,
 * counterfeit, risk) and reveals their results as a timed chain. Each public start method updates
 * the virus row at once and posts a counterfeit-row step 300 ms later. That step then posts the
 * final risk-row step after another 300 ms. All delays run through one main-looper Handler, and
 * the layout choice is fixed once, in init, before inflation.
 */
package com.miui.global.packageinstaller.widget

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ScrollView
import app.base.LayoutIds
import app.base.StyleableAttrs
import app.base.ViewIds

class ScanningViewsV3 @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ScrollView(context, attrs, defStyleAttr) {
    /**
     * Keys passed to ScanningViewV3.updateStatus. The risk row gets KEY_RISK in most sequences,
     * but KEY_GRAB from startCounterfeitScan.
     */
    private val KEY_VIRUS = "virus"
    private val KEY_COUNTERFEIT = "counterfeit"
    private val KEY_RISK = "risk"
    private val KEY_GRAB = "grab"

    /**
     * Delay in milliseconds between steps, so a full sequence updates at 0, 300 and 600 ms after
     * the start call.
     */
    private val ANIMATOR_TIME = 300L

    private lateinit var mVirusView: ScanningViewV3
    private lateinit var mCounterfeitView: ScanningViewV3
    private lateinit var mRiskView: ScanningViewV3

    /**
     * Bound to the main looper, so every delayed step updates views on the UI thread.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    /**
     * Must be set before initView runs, which is why init reads the attributes first.
     */
    private var isSingleLayout: Boolean = false

    init {
        // When built from code without attrs, the flag stays false and the full layout is used.
        attrs?.let {
            val ta = context.obtainStyledAttributes(attrs, StyleableAttrs.ScanningViewsV3)
            isSingleLayout = ta.getBoolean(StyleableAttrs.ScanningViewsV3_isSingleLayout, false)
            ta.recycle()
        }
        initView(context)
    }

    private fun initView(context: Context) {
        // With a non-null root, inflate attaches the layout to this ScrollView and returns the
        // root. The lookups below therefore search the newly inflated children.
        val rootView: View? =
            LayoutInflater.from(context).inflate(
                if (isSingleLayout) LayoutIds.scanningViewsSingle else LayoutIds.scanningViews,
                this
            )

        // Both layouts must contain all three ids, or these lateinit fields end up without a
        // usable view.
        mVirusView = rootView!!.findViewById(ViewIds.virusView)
        mCounterfeitView = rootView.findViewById(ViewIds.counterfeitView)
        mRiskView = rootView.findViewById(ViewIds.riskView)
    }

    /**
     * 以 [ANIMATOR_TIME] 为间隔依次更新：病毒 false，假货 true，风险 false
     */
    fun startVirusScan() {
        mVirusView.updateStatus(KEY_VIRUS, false)
        mHandler.postDelayed({ counterfeitOnStep(this) }, ANIMATOR_TIME)
    }

    /**
     * 以 [ANIMATOR_TIME] 为间隔依次更新：病毒 false，假货 false，风险项以 grab 为 true
     */
    fun startCounterfeitScan() {
        mVirusView.updateStatus(KEY_VIRUS, false)
        mHandler.postDelayed({ counterfeitOffStep(this) }, ANIMATOR_TIME)
    }

    /**
     * 以 [ANIMATOR_TIME] 为间隔依次更新：病毒 false，假货 false，风险 false
     */
    fun startRiskScan() {
        mVirusView.updateStatus(KEY_VIRUS, false)
        mHandler.postDelayed({ counterfeitOffRiskStep(this) }, ANIMATOR_TIME)
    }

    /**
     * 以 [ANIMATOR_TIME] 为间隔依次更新：病毒 false，假货 false，风险 true
     */
    fun startGrabScan() {
        mVirusView.updateStatus(KEY_VIRUS, false)
        mHandler.postDelayed({ counterfeitOffRiskOnStep(this) }, ANIMATOR_TIME)
    }

    /**
     * 以 [ANIMATOR_TIME] 为间隔依次更新：病毒 true，假货 false，风险 false
     */
    fun startVirusHighlight() {
        mVirusView.updateStatus(KEY_VIRUS, true)
        mHandler.postDelayed({counterfeitOffVirusStep(this)}, ANIMATOR_TIME)
    }

    /**
     * Each counterfeit step posts its own matching risk step, so the risk row always changes 300
     * ms after the counterfeit row.
     */
    private fun counterfeitOnStep(view: ScanningViewsV3) {
        view.mCounterfeitView.updateStatus(KEY_COUNTERFEIT, true)
        view.mHandler.postDelayed({ riskOffStep(view) }, view.ANIMATOR_TIME)
    }

    private fun riskOffStep(view: ScanningViewsV3) {
        view.mRiskView.updateStatus(KEY_RISK, false)
    }

    private fun counterfeitOffStep(view: ScanningViewsV3) {
        view.mCounterfeitView.updateStatus(KEY_COUNTERFEIT, false)
        view.mHandler.postDelayed({ riskGrabOnStep(view) }, view.ANIMATOR_TIME)
    }

    /**
     * Only this step uses KEY_GRAB instead of KEY_RISK.
     */
    private fun riskGrabOnStep(view: ScanningViewsV3) {
        view.mRiskView.updateStatus(KEY_GRAB, true)
    }

    private fun counterfeitOffRiskStep(view: ScanningViewsV3) {
        view.mCounterfeitView.updateStatus(KEY_COUNTERFEIT, false)
        view.mHandler.postDelayed({ riskOffFinalStep(view) }, view.ANIMATOR_TIME)
    }

    /**
     * Makes the same update as riskOffStep but ends the startRiskScan chain.
     */
    private fun riskOffFinalStep(view: ScanningViewsV3) {
        view.mRiskView.updateStatus(KEY_RISK, false)
    }

    private fun counterfeitOffRiskOnStep(view: ScanningViewsV3) {
        view.mCounterfeitView.updateStatus(KEY_COUNTERFEIT, false)
        view.mHandler.postDelayed({ riskOnStep(view) }, view.ANIMATOR_TIME)
    }

    private fun riskOnStep(view: ScanningViewsV3) {
        view.mRiskView.updateStatus(KEY_RISK, true)
    }

    private fun counterfeitOffVirusStep(view: ScanningViewsV3) {
        view.mCounterfeitView.updateStatus(KEY_COUNTERFEIT, false)
        view.mHandler.postDelayed({ riskOffVirusStep(view) }, view.ANIMATOR_TIME)
    }

    /**
     * Final step of startVirusHighlight, leaving the risk row false.
     */
    private fun riskOffVirusStep(view: ScanningViewsV3) {
        view.mRiskView.updateStatus(KEY_RISK, false)
    }
}
