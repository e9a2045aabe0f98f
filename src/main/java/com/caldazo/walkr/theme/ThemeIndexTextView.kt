package com.caldazo.walkr.theme

import android.content.Context
import android.util.AttributeSet

/** A [ThemeTextView] for index and heading labels. */
class ThemeIndexTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ThemeTextView(context, attrs)
