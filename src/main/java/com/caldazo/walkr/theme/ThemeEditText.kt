package com.caldazo.walkr.theme

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText

/** An input whose text is ink and whose hint is dim text, in the theme's colours. */
class ThemeEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : EditText(context, attrs) {

    private val color = ThemeColor(5, ::setTextColor)
    private val hintColor = ThemeColor(7, ::setHintTextColor)
}
