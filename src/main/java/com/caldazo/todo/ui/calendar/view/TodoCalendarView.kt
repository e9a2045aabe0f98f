package com.caldazo.todo.ui.calendar.view

import android.content.Context
import android.util.AttributeSet
import com.caldazo.money.task.todo.list.meow.R
import com.caldazo.walkr.view.CalendarView

/**
 * Calendar view that only swaps in this app's layout; the base class does the rest.
 */
class TodoCalendarView : CalendarView {

    constructor(context: Context) : this(context, null)
    /**
     * Both constructors reach the base with the same fixed extra arguments, whether built in code
     * or inflated from XML.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0)

    override fun getLayoutId(): Int {
        return R.layout.todo_calendar_view
    }
}
