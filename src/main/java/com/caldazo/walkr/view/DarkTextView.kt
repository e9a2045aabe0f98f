package com.caldazo.walkr.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.caldazo.walkr.theme.ThemeManager

/** Text that dims itself in night mode, unless that is turned off. */
class DarkTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {

    init {
        setDisableDark(false)
    }

    fun setDisableDark(disable: Boolean) {
        alpha = if (!disable && ThemeManager.getInstance().isNightMode()) NIGHT_ALPHA else 1f
    }

    companion object {
        /** How bright a dimmed view stays in night mode. */
        const val NIGHT_ALPHA = 0.7f
    }
}
