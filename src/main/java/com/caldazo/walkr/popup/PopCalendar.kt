/*
 * Shows a calendar in a popup whose width and top margin are given in dp and converted to pixels
 * for the device. show opens the popup, starts the calendar at the given time or at the start of
 * the current hour, and installs a wrapping listener. The wrapper forwards confirm and cancel to
 * the caller's listener and then closes the popup, so the caller never has to dismiss it.
 */
package com.caldazo.walkr.popup

import android.app.Activity
import android.content.Context
import android.view.View
import com.caldazo.walkr.R
import com.caldazo.walkr.util.ViewInflater
import com.caldazo.walkr.view.CalendarView
import java.util.Calendar
import java.util.Date

class PopCalendar(context: Context) : PopBase(context) {

    override fun getLayoutId(): Int = R.layout.pop_calendar

    override fun getPopupWidth(): Int {
        return ViewInflater.dpToPx(context, 308f)
    }

    override fun getPopupMarginTop(): Int {
        return ViewInflater.dpToPx(context, 22f)
    }

    /**
     * Shows the popup for anchor and starts the calendar at time, or at the current hour when time
     * is null.
     */
    fun show(activity: Activity, anchor: View, time: Date?, listener: CalendarView.OnDateSelectListener) {
        showAt(activity, anchor)

        val calendarView = findViewById<CalendarView>(R.id.calendar_view)
        if (time != null) {
            calendarView.setTime(time)
        } else {
            // Example: at 14:37:52.120 the minute, second and millisecond are cleared, so the
            // calendar opens at 14:00:00.000 today.
            val calendar = Calendar.getInstance()
            calendar.time = Date()
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            calendarView.setTime(calendar.time)
        }
        calendarView.setListener(CalendarListener(listener, this))
    }

    private class CalendarListener(
        private val listener: CalendarView.OnDateSelectListener,
        private val popup: PopCalendar
    ) : CalendarView.OnDateSelectListener {
        override fun onConfirm(date: Date) {
            // The caller is notified before dismiss, so it gets the date while the popup is still
            // showing.
            listener.onConfirm(date)
            popup.dismiss()
        }

        override fun onCancel() {
            // Cancel follows the same order, forwarding the event first and then closing the
            // popup.
            listener.onCancel()
            popup.dismiss()
        }
    }
}
