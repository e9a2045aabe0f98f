package com.caldazo.walkr.theme

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import com.caldazo.walkr.util.ColorUtils
import com.caldazo.walkr.util.ViewInflater

/**
 * A themed view's colour: the theme colour of its colour mode ([ColorUtils.themeColor]) or, after
 * [setFixedColor], a fixed one, until the next [setColorMode]. [applyColor] puts it on the view, again
 * on every theme or night-mode change. Keep it in a field of the view: ThemeManager holds its
 * listeners weakly.
 */
class ThemeColor(private var mode: Int, private val applyColor: (Int) -> Unit) : ThemeManager.ThemeChangeListener {

    private var fixedColor: Int? = null

    init {
        paint()
        ThemeManager.getInstance().addListener(this)
    }

    fun setColorMode(mode: Int) {
        this.mode = mode
        fixedColor = null
        paint()
    }

    fun setFixedColor(color: Int) {
        fixedColor = color
        paint()
    }

    private fun paint() = applyColor(fixedColor ?: ColorUtils.themeColor(mode, Color.TRANSPARENT))

    override fun onThemeNameChanged(themeName: String) = paint()

    override fun onNightModeChanged(isNight: Boolean) = paint()
}

/** A shape with rounded corners (8dp) set as [view]'s background, for a [ThemeColor] to fill. */
fun themeShape(view: View, shape: Int = GradientDrawable.RECTANGLE): GradientDrawable = GradientDrawable().also {
    it.shape = shape
    it.cornerRadius = ViewInflater.dpToPx(view.context, 8f).toFloat()
    view.background = it
}
