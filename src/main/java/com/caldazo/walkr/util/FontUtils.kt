package com.caldazo.walkr.util

import android.content.Context
import android.graphics.Typeface

object FontUtils {

    private val cache = HashMap<String, Typeface>()

    /** The typeface of the font asset at [path], loaded once. */
    fun getTypeface(context: Context, path: String): Typeface =
        cache.getOrPut(path) { Typeface.createFromAsset(context.assets, path) }
}
