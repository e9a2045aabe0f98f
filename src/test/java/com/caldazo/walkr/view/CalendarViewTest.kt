package com.caldazo.walkr.view

import android.view.View
import android.view.ViewGroup
import com.caldazo.walkr.R
import com.caldazo.walkr.base.ThemeActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

@RunWith(RobolectricTestRunner::class)
class CalendarViewTest {

    @Test
    fun daysMonthsYearsAndTimeListsChangeTheDateThatConfirmHandsOn() {
        val activity = Robolectric.buildActivity(ThemeActivity::class.java).setup().get()
        val view = CalendarView(activity)
        activity.setContentView(view)
        val confirmed = ArrayList<Date>()
        var cancels = 0
        view.setListener(object : CalendarView.OnDateSelectListener {
            override fun onConfirm(date: Date) {
                confirmed.add(Date(date.time))
            }

            override fun onCancel() {
                cancels++
            }
        })
        // September 2024 begins on a Sunday, so with the week on Sunday cell (row 3, column 6) is day 20
        view.setTime(GregorianCalendar(2024, Calendar.SEPTEMBER, 10, 8, 30).time)
        view.findViewById<View>(R.id.day_3_6).performClick()
        view.findViewById<View>(R.id.month_right).performClick()
        view.findViewById<View>(R.id.year_right).performClick()
        row(view, R.id.hour_picker, 14).performClick()
        row(view, R.id.minute_picker, 45).performClick()

        view.findViewById<View>(R.id.button_cancel).performClick()
        assertEquals(1, cancels)
        assertEquals(emptyList<Date>(), confirmed)
        view.findViewById<View>(R.id.button_confirm).performClick()
        assertEquals(listOf(GregorianCalendar(2025, Calendar.OCTOBER, 20, 14, 45).time), confirmed)
    }

    private fun row(view: View, pickerId: Int, position: Int): View =
        (view.findViewById<ViewGroup>(pickerId).getChildAt(0) as ViewGroup).getChildAt(position)
}
