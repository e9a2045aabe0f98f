package com.caldazo.walkr.view

import android.view.View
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
class CalendarMonthViewTest {

    @Test
    fun pickedMonthOfTheShownYearIsConfirmed() {
        val activity = Robolectric.buildActivity(ThemeActivity::class.java).setup().get()
        val view = CalendarMonthView(activity)
        activity.setContentView(view)
        val confirmed = ArrayList<Date>()
        view.setListener(object : CalendarView.OnDateSelectListener {
            override fun onConfirm(date: Date) {
                confirmed.add(date)
            }

            override fun onCancel() {}
        })
        view.setTime(GregorianCalendar(2024, Calendar.SEPTEMBER, 10, 8, 30).time)
        view.findViewById<View>(R.id.year_left).performClick()
        view.findViewById<View>(R.id.month_3).performClick()
        view.findViewById<View>(R.id.button_cancel).performClick()
        view.findViewById<View>(R.id.button_confirm).performClick()
        assertEquals(listOf(GregorianCalendar(2023, Calendar.MARCH, 1).time), confirmed)
    }
}
