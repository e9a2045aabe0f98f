package com.caldazo.walkr.popup

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow
import androidx.annotation.LayoutRes

/**
 * A popup window whose content is this view, inflated from [getLayoutId]. [showAt] shows it below an
 * anchor, [getPopupMarginTop] lower; an outside tap or [dismiss] closes it, then [onDismissed] runs.
 */
abstract class PopBase(context: Context) : FrameLayout(context) {

    private var window: PopupWindow? = null

    init {
        LayoutInflater.from(context).inflate(getLayoutId(), this, true)
    }

    @LayoutRes protected abstract fun getLayoutId(): Int

    protected open fun getPopupWidth(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    protected open fun getPopHeight(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    protected open fun getPopupMarginTop(): Int = 0

    open fun showAt(activity: Activity?, anchor: View) {
        showAt(activity, anchor, 0, getPopupMarginTop())
    }

    /** Shows the popup [x] and [y] pixels off the anchor's bottom-left corner, unless the activity is finishing. */
    protected fun showAt(activity: Activity?, anchor: View, x: Int, y: Int) {
        if (activity?.isFinishing == true) return
        (parent as? ViewGroup)?.removeView(this)
        window = PopupWindow(this, getPopupWidth(), getPopHeight(), true).apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            isOutsideTouchable = true
            setOnDismissListener { onDismissed() }
            showAsDropDown(anchor, x, y)
        }
    }

    /** Runs once the popup has closed, through [dismiss] or an outside tap. */
    protected open fun onDismissed() {}

    /** Applies the size hooks again to a popup that is showing. */
    protected fun updateSize() {
        window?.update(getPopupWidth(), getPopHeight())
    }

    fun dismiss() {
        window?.dismiss()
        window = null
    }
}
