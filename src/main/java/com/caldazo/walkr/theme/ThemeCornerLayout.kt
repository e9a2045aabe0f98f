/*
 * A relative layout drawn on a rounded rectangle of colour mode 1, whose four corners can each be
 * given their own radius.
 */
package com.caldazo.walkr.theme

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

class ThemeCornerLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RelativeLayout(context, attrs) {

    private val shape = themeShape(this)
    private val color = ThemeColor(1, shape::setColor)

    fun setColorMode(mode: Int) = color.setColorMode(mode)

    fun setFixedColor(color: Int) = this.color.setFixedColor(color)

    /** Radii in pixels of the top-left, top-right, bottom-right and bottom-left corners. */
    fun setCornerRadius(topLeft: Int, topRight: Int, bottomRight: Int, bottomLeft: Int) {
        // cornerRadii takes an x and a y radius per corner, so index it / 2 repeats each value:
        // (4, 0, 0, 4) gives 4, 4, 0, 0, 0, 0, 4, 4.
        shape.cornerRadii = FloatArray(8) { intArrayOf(topLeft, topRight, bottomRight, bottomLeft)[it / 2].toFloat() }
    }
}
