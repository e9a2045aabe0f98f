/*
 * A plain view painted as a rounded rectangle with 8dp corners, in colour mode 1 or in a fixed
 * colour after setFixedColor.
 */
package com.caldazo.walkr.theme

import android.content.Context
import android.util.AttributeSet
import android.view.View

class ThemeRectColorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val shape = themeShape(this)
    private val color = ThemeColor(1, shape::setColor)

    fun setColorMode(mode: Int) = color.setColorMode(mode)

    fun setFixedColor(color: Int) = this.color.setFixedColor(color)
}
