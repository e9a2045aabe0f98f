package com.caldazo.walkr.theme

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/** Text in the colour of its colour mode (5, ink, at first). */
open class ThemeTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {

    private val color = ThemeColor(5, ::setTextColor)

    fun setColorMode(mode: Int) = color.setColorMode(mode)

    fun setFixedColor(color: Int) = this.color.setFixedColor(color)
}
