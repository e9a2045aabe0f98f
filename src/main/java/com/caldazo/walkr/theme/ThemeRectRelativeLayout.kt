/*
 * A relative layout drawn on a rounded rectangle of colour mode 1 with 8dp corners, repainted on
 * theme and night-mode changes through its ThemeColor.
 */
package com.caldazo.walkr.theme

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

class ThemeRectRelativeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RelativeLayout(context, attrs) {

    private val shape = themeShape(this)
    private val color = ThemeColor(1, shape::setColor)

    fun setColorMode(mode: Int) = color.setColorMode(mode)

    fun setFixedColor(color: Int) = this.color.setFixedColor(color)
}
