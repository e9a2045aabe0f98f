package com.caldazo.walkr.view

import java.util.Date

/** Hears CalendarDayView: each day or month moved to, then confirm or cancel. */
interface DateChangeListener {
    fun onDateChanged(date: Date)

    fun onConfirm(date: Date)

    fun onCancel()
}
