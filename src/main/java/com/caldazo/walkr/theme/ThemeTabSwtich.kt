/*
 * Sets up a ThemeRectLinearLayout as a tab switch by fixing its color mode to 1 and giving both
 * corner radii the icon_background_corner dimension in pixels.
 */
package com.caldazo.walkr.theme

import android.content.Context
import android.util.AttributeSet
import com.caldazo.walkr.R

class ThemeTabSwtich : ThemeRectLinearLayout {
    /**
     * With null attrs, obtainStyledAttributes falls back to defaults, so the same color mode and
     * corners still apply.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.ThemeTabSwtich)
        a.getBoolean(R.styleable.ThemeTabSwtich_mono, false)
        a.recycle()

        setColorMode(1)

        // getDimensionPixelSize rounds the dimension to whole pixels, which keeps both radii
        // integers.
        val cornerRadius = context.resources.getDimensionPixelSize(R.dimen.icon_background_corner)
        setCornerRadius(cornerRadius, cornerRadius)
    }

  fun setTextSize(size: Float) {
  }
}
