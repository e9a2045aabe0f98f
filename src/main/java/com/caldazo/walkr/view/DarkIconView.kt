package com.caldazo.walkr.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.caldazo.walkr.theme.ThemeManager

/** An icon that dims itself in night mode, unless that is turned off. */
class DarkIconView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {

    init {
        setDisableDark(false)
    }

    fun setDisableDark(disable: Boolean) {
        alpha = if (!disable && ThemeManager.getInstance().isNightMode()) DarkTextView.NIGHT_ALPHA else 1f
    }
}
