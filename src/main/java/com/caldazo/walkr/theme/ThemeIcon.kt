package com.caldazo.walkr.theme

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.widget.ImageView

/** An icon tinted in the colour of its colour mode (5, ink, at first). */
class ThemeIcon @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {

    private val color = ThemeColor(5) { setColorFilter(it, PorterDuff.Mode.SRC_IN) }

    fun setImageResId(resId: Int) = setImageResource(resId)

    fun setColorMode(mode: Int) = color.setColorMode(mode)
}
