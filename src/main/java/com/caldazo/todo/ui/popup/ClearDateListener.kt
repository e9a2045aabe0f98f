package com.caldazo.todo.ui.popup

import android.view.View
import com.caldazo.todo.database.entity.Todo

/** The date popup's clear button: reports no date, so no repeat either, and closes the popup. */
class ClearDateListener(
    private val listener: PopCalendarTodo.OnDatePickedListener,
    private val popup: PopCalendarTodo
) : View.OnClickListener {
    override fun onClick(v: View) {
        listener.onDatePicked(Todo.REPEAT_NONE, null)
        popup.dismiss()
    }
}
