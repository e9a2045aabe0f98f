package com.caldazo.walkr.theme

import android.content.Context
import com.caldazo.walkr.util.ColorUtils

/**
 * Holds the application context for the library's themed views and utilities; the app calls [init] at start.
 * Its colours come from [ThemeManager] and [ColorUtils.themeColor].
 */
class ThemeContextHolder private constructor(val context: Context) {

    /** The theme's colour, e.g. for tool and status bars. */
    fun themeColor(): Int = ThemeManager.getInstance().getAccentColor()

    fun isDarkMode(): Boolean = ThemeManager.getInstance().isNightMode()

    /** Background of a chosen row, under text of colour mode 0. */
    fun getBackgroundColor(): Int = ThemeManager.getInstance().getBackgroundColor()

    /** Highlight of a chosen row, under text of colour mode 0. */
    fun getHighlightColor(): Int = ThemeManager.getInstance().getAccentColor()

    /** Dim parts of a row that is done. */
    fun getGrayColor(): Int = ColorUtils.themeColor(7, 0)

    /** Background of a row that is done, under text of colour modes 5 and 7. */
    fun getDarkColor(): Int = ColorUtils.themeColor(1, 0)

    companion object {
        @Volatile
        private var holder: ThemeContextHolder? = null

        @JvmStatic
        fun init(context: Context) {
            holder = ThemeContextHolder(context.applicationContext ?: context)
        }

        @JvmStatic
        fun getInstance(): ThemeContextHolder =
            holder ?: throw IllegalStateException("ThemeContextHolder.init(context) was not called")
    }
}
