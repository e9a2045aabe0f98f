package com.caldazo.walkr.theme

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.Switch
import com.caldazo.walkr.util.ColorUtils

/** A switch in the theme's colours: the theme colour when on, gray when off. */
class ThemeSwitch @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Switch(context, attrs) {

    private val color = ThemeColor(2) {
        val states = arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf())
        thumbTintList = ColorStateList(states, intArrayOf(it, ColorUtils.themeColor(9, 0)))
        trackTintList = ColorStateList(states, intArrayOf(ColorUtils.themeColor(8, 0), ColorUtils.themeColor(7, 0)))
    }
}
