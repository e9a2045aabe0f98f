/*
 * An open linear layout drawn on a rounded rectangle of colour mode 1, whose corners can be
 * reshaped.
 */
package com.caldazo.walkr.theme

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

open class ThemeRectLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val shape = themeShape(this)
    private val color = ThemeColor(1, shape::setColor)

    fun setColorMode(mode: Int) = color.setColorMode(mode)

    fun setFixedColor(color: Int) = this.color.setFixedColor(color)

    /** Corners of [rx] by [ry] pixels. */
    fun setCornerRadius(rx: Int, ry: Int) {
        // Even indexes of cornerRadii are x radii and odd ones are y radii, so every corner
        // becomes rx by ry pixels.
        shape.cornerRadii = FloatArray(8) { (if (it % 2 == 0) rx else ry).toFloat() }
    }
}
