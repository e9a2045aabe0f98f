package com.caldazo.walkr.sheet

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import com.caldazo.walkr.R

/**
 * A sheet that rises from the bottom of the screen: this view, inflated from [getLayoutId], shown
 * full width in a dialog. [populateLanguages] fills it each time it is shown.
 */
abstract class SheetBase(context: Context?) : FrameLayout(context) {

    private var dialog: Dialog? = null

    init {
        LayoutInflater.from(context).inflate(getLayoutId(), this, true)
    }

    @LayoutRes protected abstract fun getLayoutId(): Int

    protected abstract fun populateLanguages()

    fun show(activity: Activity) {
        populateLanguages()
        (parent as? ViewGroup)?.removeView(this)
        dialog = Dialog(activity, R.style.theme_dialog).apply {
            setContentView(this@SheetBase)
            window?.setGravity(Gravity.BOTTOM)
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            show()
        }
    }

    fun dismiss() {
        dialog?.dismiss()
        dialog = null
    }
}
