/*
 * Inflates its layout into itself once at construction and caches the four child views. Callers
 * then refresh those views through setAppInfo. The init block guarantees the lateinit fields are
 * bound before any call can reach setAppInfo.
 */
package com.miui.global.packageinstaller.widget

import app.helper.FileSizeFormatter
import app.base.LayoutIds
import app.base.StringIds
import app.base.ViewIds

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

/**
 * Shows an app's icon, name, version and size.
 */
class AppView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1
) : ConstraintLayout(context, attrs, defStyleAttr) {
    private lateinit var ivIcon: ImageView
    private lateinit var tvName: TextView
    private lateinit var tvVersion: TextView
    private lateinit var tvSize: TextView

    /**
     * Used by XML inflation; it passes -1 as the style attribute, the same as the primary
     * constructor's default.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, -1)

    init {
        // Passing this as root attaches the layout directly, so the returned view is this
        // container and the lookups below search its children.
        val view = LayoutInflater.from(context).inflate(LayoutIds.app_view, this)
        bindViews(view)
    }

    private fun bindViews(view: View) {
        ivIcon = view.findViewById(ViewIds.iv_icon)
        tvName = view.findViewById(ViewIds.tv_name)
        tvVersion = view.findViewById(ViewIds.tv_version)
        tvSize = view.findViewById(ViewIds.tv_size)
    }

    /**
     * Updates the application information view
     */
    fun setAppInfo(icon: Drawable?, appName: String, appVer: String, appSize: Long) {
        // A null icon leaves the previously shown image in place rather than clearing it.
        icon?. let {
            ivIcon.setImageDrawable(icon)
        }
        tvName.text = appName
        // The version string is substituted into a localized format string, and the byte count is
        // rendered by FileSizeFormatter.
        tvVersion.text = String.format(context.getString(StringIds.app_version_format), appVer)
        tvSize.text = FileSizeFormatter.formatSize(appSize)
    }
}
