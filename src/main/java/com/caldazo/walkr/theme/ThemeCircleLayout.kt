/*
 * A relative layout drawn on an oval of the theme colour (mode 2); setColorMode and setFixedColor
 * repaint the oval through the ThemeColor kept in a field.
 */
package com.caldazo.walkr.theme

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import android.graphics.drawable.GradientDrawable

class ThemeCircleLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RelativeLayout(context, attrs) {

    private val shape = themeShape(this, GradientDrawable.OVAL)
    private val color = ThemeColor(2, shape::setColor)

    fun setColorMode(mode: Int) = color.setColorMode(mode)

    fun setFixedColor(color: Int) = this.color.setFixedColor(color)
}
