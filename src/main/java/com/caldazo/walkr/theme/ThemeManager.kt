package com.caldazo.walkr.theme

import android.content.res.Configuration
import android.graphics.Color
import com.caldazo.walkr.util.ColorUtils
import java.util.Collections
import java.util.WeakHashMap

/**
 * The library's theme state: the theme's name (its accent colour) and night mode. Views read their
 * colours here and hear of changes through [ThemeChangeListener]; listeners are held weakly, so a
 * view that is gone drops out by itself.
 */
class ThemeManager private constructor() {

    interface ThemeChangeListener {
        fun onThemeNameChanged(themeName: String)

        fun onNightModeChanged(isNight: Boolean)
    }

    // Views are made on background threads too (BaseAsyncFragment inflates off the main thread)
    private val listeners = Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap<ThemeChangeListener, Boolean>()))

    private var nightMode = (ThemeContextHolder.getInstance().context.resources.configuration.uiMode and
            Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

    var themeName = "blue"
        set(value) {
            field = value
            synchronized(listeners) { listeners.toList() }.forEach { it.onThemeNameChanged(value) }
        }

    fun addListener(listener: ThemeChangeListener) {
        listeners.add(listener)
    }

    fun isNightMode(): Boolean = nightMode

    fun setNightMode(night: Boolean) {
        nightMode = night
        synchronized(listeners) { listeners.toList() }.forEach { it.onNightModeChanged(night) }
    }

    /** The theme's own colour; an unknown name falls back to blue. */
    fun getAccentColor(): Int = (ACCENTS[themeName] ?: ACCENTS.getValue("blue")).toInt()

    /** Text on the theme colour. */
    fun getAccentTextColor(): Int = ColorUtils.themeColor(0, 0)

    /** Blocks that stand out from the page and carry [getTextColor] text (ink on paper). */
    fun getBackgroundColor(): Int = ColorUtils.themeColor(5, 0)

    /** Text on [getBackgroundColor]. */
    fun getTextColor(): Int = ColorUtils.themeColor(0, 0)

    /** Page colour at the top and bottom of a gradient. */
    fun getEdgeColor(): Int = if (nightMode) 0xFF121212.toInt() else Color.WHITE

    /** A light tint of the theme colour in the middle of a gradient. */
    fun getMiddleColor(): Int = ColorUtils.themeColor(8, 0)

    companion object {
        private val ACCENTS = mapOf("blue" to 0xFF4A7CF7, "green" to 0xFF2DB37A, "orange" to 0xFFF08A24)

        @Volatile
        private var instance: ThemeManager? = null

        @JvmStatic
        fun getInstance(): ThemeManager = instance ?: synchronized(this) {
            instance ?: ThemeManager().also { instance = it }
        }
    }
}
