package com.caldazo.walkr.util

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

object ViewInflater {

    /** [dp] in whole pixels, rounded. */
    fun dpToPx(context: Context, dp: Float): Int = (DimenUtils.dpToPx(context, dp) + 0.5f).toInt()

    /** Inflates [layoutId] without a parent. */
    fun inflate(context: Context, layoutId: Int): View = LayoutInflater.from(context).inflate(layoutId, null)

    /** Inflates [layoutId] with [parent]'s layout params, added to it when [attach]. */
    fun inflate(parent: ViewGroup, layoutId: Int, attach: Boolean): View =
        LayoutInflater.from(parent.context).inflate(layoutId, parent, attach)
}
