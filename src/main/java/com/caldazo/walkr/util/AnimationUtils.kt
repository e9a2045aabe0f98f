package com.caldazo.walkr.util

import android.view.View
import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation

object AnimationUtils {

    /** Shakes [view] sideways, e.g. to point at a field that must be filled in. */
    fun shake(view: View?) {
        view ?: return
        val shake = TranslateAnimation(0f, ViewInflater.dpToPx(view.context, 8f).toFloat(), 0f, 0f)
        shake.duration = 400
        shake.interpolator = CycleInterpolator(3f)
        view.startAnimation(shake)
    }
}
