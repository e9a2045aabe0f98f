/*
 * A frame in the theme colour (mode 2) that builds its own title view in the constructor, so
 * callers find the title by the menu_title id.
 */
package com.caldazo.walkr.theme

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import com.caldazo.walkr.R
import com.caldazo.walkr.util.ViewInflater

/** A bar in the theme colour holding the screen's title, a [ThemeTextView] with the id `menu_title`. */
class ThemeToolbar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val color = ThemeColor(2, ::setBackgroundColor)

    init {
        val title = ThemeTextView(context)
        title.id = R.id.menu_title
        // Mode 0 is paper, the colour for text on the theme colour.
        title.setColorMode(0)
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        title.gravity = Gravity.CENTER_VERTICAL
        // Only a 16dp left inset is set; the title fills the whole bar.
        title.setPadding(ViewInflater.dpToPx(context, 16f), 0, 0, 0)
        addView(title, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }
}
