/*
 * Shows a dialog-style picker with an app icon, a name and the installed version, and offers to
 * open the store page or cancel. setIconRes and setAppName must be called before the view is
 * built, since onViewReady reads them once.
 */
package com.caldazo.walkr.view

import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.caldazo.walkr.R
import com.caldazo.walkr.base.BasePicker
import com.caldazo.walkr.util.AppLinkUtils

class RatePicker : BasePicker() {

    /**
     * Stays 0 until setIconRes is called.
     */
    private var iconRes: Int = 0

    private var appName = ""

    override fun getLayoutId(): Int = R.layout.fragment_rate_picker

    @SuppressLint("SetTextI18n")
    override fun onViewReady() {
        root.findViewById<ImageView>(R.id.app_icon).setImageResource(iconRes)
        root.findViewById<TextView>(R.id.app_name).text = appName
        val view = root.findViewById<TextView>(R.id.app_version)
        val versionPrefix = root.context.resources.getString(R.string.setting_about_content)
        val context = root.context
        // When package info cannot be found, this falls back to an empty string, so the label
        // shows only the prefix.
        var versionName: String?
        try {
            versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            versionName = ""
        }

        view.text = versionPrefix + versionName
        root.findViewById<View>(R.id.button_cancel).setOnClickListener { dismiss() }
        root.findViewById<View>(R.id.button_google).setOnClickListener {
            // Open this app's store page for rating
            AppLinkUtils.openAppInStore(context, context.packageName)
            // The picker closes after the store link is opened, as cancel does.
            dismiss()
        }
    }

    fun setIconRes(iconRes: Int) {
        this.iconRes = iconRes
    }

    fun setAppName(appName: String) {
        this.appName = appName
    }
}
