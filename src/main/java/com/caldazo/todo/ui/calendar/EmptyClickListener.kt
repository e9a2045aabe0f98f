package com.caldazo.todo.ui.calendar

import android.view.View

/** A day without todos: a tap opens nothing. */
class EmptyClickListener : View.OnClickListener {
    override fun onClick(v: View) {}
}
