package com.caldazo.walkr.view

import android.view.View
import android.widget.TextView
import com.caldazo.walkr.R
import com.caldazo.walkr.base.ThemeActivity
import com.caldazo.walkr.util.ColorUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

@RunWith(RobolectricTestRunner::class)
class CalendarWeekViewTest {

    @Test
    fun gridStartsOnTheMonthsFirstDayAndAPickedRowIsConfirmed() {
        val activity = Robolectric.buildActivity(ThemeActivity::class.java).setup().get()
        val view = CalendarWeekView(activity)
        activity.setContentView(view)
        val confirmed = ArrayList<Date>()
        view.setListener(object : CalendarView.OnDateSelectListener {
            override fun onConfirm(date: Date) {
                confirmed.add(date)
            }

            override fun onCancel() {}
        })
        // September 2024 begins on a Sunday: the first cell is the 1st, and the 10th lies in row 2
        view.setTime(GregorianCalendar(2024, Calendar.SEPTEMBER, 10, 8, 30).time)
        assertEquals("1", text(view, R.id.day_1_1_text).text)
        assertEquals(ColorUtils.themeColor(0, 0), text(view, R.id.day_2_3_text).currentTextColor)
        assertEquals(ColorUtils.themeColor(5, 0), text(view, R.id.day_1_3_text).currentTextColor)

        view.findViewById<View>(R.id.day_4_3).performClick()
        assertEquals(ColorUtils.themeColor(0, 0), text(view, R.id.day_4_1_text).currentTextColor)
        assertEquals(ColorUtils.themeColor(5, 0), text(view, R.id.day_2_3_text).currentTextColor)
        view.findViewById<View>(R.id.button_confirm).performClick()
        assertEquals(listOf(GregorianCalendar(2024, Calendar.SEPTEMBER, 24, 8, 30).time), confirmed)
    }

    private fun text(view: View, id: Int): TextView = view.findViewById(id)
}
