/*
 * Shows a title over a subtitle that can display waiting text. A compact or regular layout is
 * chosen from the compactLayout XML attribute at construction. Both setters write the title first
 * and post the subtitle update to the title view. The line-count check therefore runs on a later
 * main-thread turn, after the new title has had a chance to be laid out. The companion helpers
 * then cap the subtitle at one line when the title wraps to exactly two lines, and at two lines
 * otherwise.
 */
package com.miui.global.packageinstaller.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.miui.global.packageinstaller.ScanApp

import app.base.LayoutIds
import app.base.StyleableAttrs
import app.base.ViewIds

class HeadTitleView(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {
    private lateinit var tvTitle: TextView
    private lateinit var tvSubTitle: WaitingTextView
    /**
     * Read only during init; changing it afterwards has no effect because the layout is already
     * inflated.
     */
    private var compactLayout = false

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    init {
        if (attrs != null) {
            // The non-null assertion throws if attributes arrive with a null context; the typed
            // array is recycled immediately after the single read.
            context!!.obtainStyledAttributes(
                attrs, StyleableAttrs.HeadTitleView,
            ).apply {
                compactLayout = getBoolean(StyleableAttrs.HeadTitleView_compactLayout, false)
                recycle()
            }
        }
        val layout = if (compactLayout) LayoutIds.head_title_view_compact else LayoutIds.head_title_view
        val view = LayoutInflater.from(context).inflate(layout, this)
        bindViews(view)
    }

    private fun bindViews(view: View) {
        tvTitle = view.findViewById(ViewIds.tv_title)
        tvSubTitle = view.findViewById(ViewIds.tv_sub_title)
    }

    fun startWaiting() {
        tvSubTitle.pauseWaiting()
    }

    /**
     * 通过多语言资源id设定标题
     */
    fun setTitleResources(titleRes: Int, subTitleRes: Int) {
        // Both strings come from the application context held by ScanApp rather than from this
        // view's context.
        val context = ScanApp.getAppContext()
        val titleStr = context.getString(titleRes)
        val subTitleStr = context.getString(subTitleRes)
        tvTitle.text = titleStr
        tvTitle.post {
            adjustSubTitleLinesDeferred(this, subTitleStr)
        }
    }

    /**
     * 通过字符串直接设定标题
     */
    fun setTitleAndSubTitle(title: String, subTitle: String) {
        tvTitle.text = title
        tvTitle.post {
            adjustSubTitleLines(this, subTitle)
        }
    }

    fun setWaitingText(subTitleRes: Int) {
        tvSubTitle.setWaitting(subTitleRes)
    }
    companion object {
        /**
         * 当tvTitle为2行时，tvSubTitle为1行；否则为2行。
         */
        private fun adjustSubTitleLines(headTitleView: HeadTitleView, subTitle: String) {
            // Example: a title that wraps to two lines gives a one-line subtitle, while a one- or
            // three-line title leaves room for two.
            if (headTitleView.tvTitle.lineCount == 2) {
                // 标题是2行时，文本设什么都只用一行展示
                headTitleView.tvSubTitle.maxLines = 1
                headTitleView.tvSubTitle.text = subTitle
            } else {
                // 否则文本允许显示2行
                headTitleView.tvSubTitle.maxLines = 2
                headTitleView.tvSubTitle.text = subTitle
            }
        }
        /**
         * Applies the same rule as adjustSubTitleLines; setTitleResources posts this one.
         */
        private fun adjustSubTitleLinesDeferred(headTitleView: HeadTitleView, subTitle: String) {
            if (headTitleView.tvTitle.lineCount == 2) {
                // 标题是2行时，文本设什么都只用一行展示
                headTitleView.tvSubTitle.maxLines = 1
                headTitleView.tvSubTitle.text = subTitle
            } else {
                // 否则文本允许显示2行
                headTitleView.tvSubTitle.maxLines = 2
                headTitleView.tvSubTitle.text = subTitle
            }
        }
    }
}
