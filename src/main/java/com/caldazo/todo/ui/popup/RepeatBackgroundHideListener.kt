package com.caldazo.todo.ui.popup

import android.view.View

/** A tap on the repeat overlay beside its options hides the overlay. */
class RepeatBackgroundHideListener : View.OnClickListener {
    override fun onClick(v: View) {
        v.visibility = View.GONE
    }
}
