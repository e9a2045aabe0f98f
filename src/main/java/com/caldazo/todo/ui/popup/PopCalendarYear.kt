/*
 * Shows a date-picking calendar popup below an anchor view and reports the user's confirm or
 * cancel back to the caller. show opens the popup, seeds the CalendarYearView with the given date
 * or the current hour, then installs DateSelectHandler, which forwards each result to the caller's
 * listener and closes the popup.
 */
package com.caldazo.todo.ui.popup

import android.app.Activity
import android.content.Context
import android.view.View
import com.caldazo.money.task.todo.list.meow.R
import com.caldazo.walkr.popup.PopBase
import com.caldazo.walkr.util.ViewInflater
import com.caldazo.walkr.view.CalendarView
import com.caldazo.walkr.view.CalendarYearView
import java.util.Calendar
import java.util.Date

class PopCalendarYear(context: Context) : PopBase(context) {
    override fun getLayoutId(): Int =
        R.layout.pop_year

    override fun getPopupMarginTop(): Int = ViewInflater.dpToPx(context, 22f)

    override fun getPopHeight(): Int = ViewInflater.dpToPx(context, 308f)

    fun show(activity: Activity?, anchorView: View, time: Date?, handler: CalendarView.OnDateSelectListener) {
        showAt(activity, anchorView)
        // The view is looked up only after showAt, so it is read from the popup once it is shown.
        val calendarView = findViewById<CalendarYearView>(R.id.calendar_view)
        if (time != null) {
            calendarView.setTime(time)
        } else {
            // no time given: use the current time with minutes, seconds and millis cleared
            val now = Date()
            // For example 14:37:52.123 becomes 14:00:00.000 on the same day, and the hour is kept.
            val cal = Calendar.getInstance()
            cal.time = now
            cal[Calendar.MINUTE] = 0
            cal[Calendar.SECOND] = 0
            cal[Calendar.MILLISECOND] = 0
            calendarView.setTime(cal.time)
        }
        calendarView.setListener(DateSelectHandler(handler, this))
    }

    /**
     * The caller's listener runs first and the popup is dismissed after it, on both confirm and
     * cancel.
     */
    class DateSelectHandler(private val handler: CalendarView.OnDateSelectListener, private val popup: PopCalendarYear) : CalendarView.OnDateSelectListener {
        override fun onConfirm(time: Date) {
            handler.onConfirm(time)
            popup.dismiss()
        }

        override fun onCancel() {
            handler.onCancel()
            popup.dismiss()
        }
    }
}
