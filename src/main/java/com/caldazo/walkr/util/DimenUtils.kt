/*
 * Converts dp to exact pixels for the screen's density, without rounding.
 */
package com.caldazo.walkr.util

import android.content.Context
import android.util.TypedValue

object DimenUtils {

    fun dpToPx(context: Context, dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)
}
