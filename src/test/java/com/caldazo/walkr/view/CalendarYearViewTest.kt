package com.caldazo.walkr.view

import android.view.View
import android.widget.TextView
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
class CalendarYearViewTest {

    @Test
    fun yearPickedOnTheNextPageIsConfirmed() {
        val activity = Robolectric.buildActivity(ThemeActivity::class.java).setup().get()
        val view = CalendarYearView(activity)
        activity.setContentView(view)
        val confirmed = ArrayList<Date>()
        view.setListener(object : CalendarView.OnDateSelectListener {
            override fun onConfirm(date: Date) {
                confirmed.add(date)
            }

            override fun onCancel() {}
        })
        view.setTime(GregorianCalendar(2024, Calendar.SEPTEMBER, 10, 8, 30).time)
        val firstOfPage = year(view, R.id.year_1_text)
        view.findViewById<View>(R.id.year_right).performClick()
        assertEquals(firstOfPage + 12, year(view, R.id.year_1_text))
        view.findViewById<View>(R.id.year_3).performClick()
        view.findViewById<View>(R.id.button_confirm).performClick()
        assertEquals(listOf(GregorianCalendar(firstOfPage + 14, Calendar.SEPTEMBER, 10, 8, 30).time), confirmed)
    }

    private fun year(view: View, id: Int): Int = view.findViewById<TextView>(id).text.toString().toInt()
}
