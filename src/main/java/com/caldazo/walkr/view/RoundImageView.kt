/*
 * Clips an ImageView to the oval of its bounds through an outline provider, and setGray swaps a
 * zero-saturation colour filter in or out.
 */
package com.caldazo.walkr.view

import android.content.Context
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView

/** An image cut to a circle; gray shows it without colour. */
class RoundImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {

    init {
        outlineProvider = object : ViewOutlineProvider() {
            // The oval spans the whole view size, so only a square view comes out as a circle.
            override fun getOutline(view: View, outline: Outline) = outline.setOval(0, 0, view.width, view.height)
        }
        clipToOutline = true
    }

    fun setGray(gray: Boolean) {
        // Passing false sets the filter to null, which brings back the image's own colours.
        colorFilter = if (gray) ColorMatrixColorFilter(ColorMatrix().apply { setSaturation(0f) }) else null
    }
}
