/*
 * Exercises the day, month, week and year pickers by clicking their cells, arrows and wheels, then
 * checks what each one hands its listener on confirm. Each test shows one picker in a
 * ThemeActivity, checks that its year arrows carry the expected tint, and starts from 10 September
 * 2024 at 08:30. A cancel clicked before confirm must leave the selection as it was, so confirm
 * still reports the picked date.
 */
package com.caldazo.walkr.view

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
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
class CalendarViewsTest {

    /** What a calendar hands its listener. */
    private class Picks : CalendarView.OnDateSelectListener {
        /**
         * Each date is copied, so a Date that the view later changes in place cannot alter what
         * was recorded.
         */
        val confirmed = ArrayList<Date>()
        var cancels = 0

        override fun onConfirm(date: Date) {
            confirmed.add(Date(date.time))
        }

        override fun onCancel() {
            cancels++
        }
    }

    /**
     * Every test starts from this Tuesday; the day, week and year pickers are expected to keep
     * 08:30, and the month picker is not.
     */
    private val september10 = GregorianCalendar(2024, Calendar.SEPTEMBER, 10, 8, 30).time

    /** Shows the view; its arrows are tinted to show on the light background (the art is white, for CalendarDayView). */
    private fun <V : View> shown(create: (ThemeActivity) -> V): V {
        val activity = Robolectric.buildActivity(ThemeActivity::class.java).setup().get()
        return create(activity).also { view ->
            activity.setContentView(view)
            for (arrow in listOf(R.id.year_left, R.id.year_right)) {
                // The tint must be exactly this opaque colour on both arrows.
                assertEquals(0xFF757575.toInt(), view.findViewById<ImageView>(arrow).imageTintList?.defaultColor)
            }
        }
    }

    private fun View.click(id: Int) = findViewById<View>(id).performClick()

    private fun View.text(id: Int): TextView = findViewById(id)

    @Test
    fun daysMonthsYearsAndTimeListsChangeTheDateThatConfirmHandsOn() {
        val view = shown { CalendarView(it) }
        val picks = Picks().also { view.setListener(it) }
        // September 2024 begins on a Sunday, so with the week on Sunday cell (row 3, column 6) is day 20
        view.setTime(september10)
        view.click(R.id.day_3_6)
        // Month right and then year right turn the picked 20 September 2024 into 20 October 2025,
        // so the arrows move the month and year by one without resetting the day.
        view.click(R.id.month_right)
        view.click(R.id.year_right)
        // Wheel rows are addressed by child position, so position 14 must be hour 14 and position
        // 45 must be minute 45.
        row(view, R.id.hour_picker, 14)!!.performClick()
        row(view, R.id.minute_picker, 45)!!.performClick()

        view.click(R.id.button_cancel)
        assertEquals(1, picks.cancels)
        assertEquals(emptyList<Date>(), picks.confirmed)
        view.click(R.id.button_confirm)
        assertEquals(listOf(GregorianCalendar(2025, Calendar.OCTOBER, 20, 14, 45).time), picks.confirmed)

        // a new time moves the wheels' marks along with the label
        view.setTime(september10)
        // Collects the positions 0 to 59 whose text has themeColor(2, 0); where a wheel has no
        // child at a position, row gives null and the ?. chain counts that position as unmarked.
        val marked = { pickerId: Int -> (0 until 60).filter { row(view, pickerId, it)?.findViewById<TextView>(R.id.date)?.currentTextColor == ColorUtils.themeColor(2, 0) } }
        // There is one mark per wheel, at 8 and at 30, although 14 and 45 were picked before, so
        // setTime moves the marks rather than adding new ones.
        assertEquals(listOf(listOf(8), listOf(30)), listOf(marked(R.id.hour_picker), marked(R.id.minute_picker)))
    }

    /**
     * Takes the picker's first child as the group of rows, so a position indexes rows directly;
     * only rows that exist as children can be reached.
     */
    private fun row(view: View, pickerId: Int, position: Int): View? =
        (view.findViewById<ViewGroup>(pickerId).getChildAt(0) as ViewGroup).getChildAt(position)

    @Test
    fun pickedMonthOfTheShownYearIsConfirmed() {
        val view = shown { CalendarMonthView(it) }
        val picks = Picks().also { view.setListener(it) }
        view.setTime(september10)
        view.click(R.id.year_left)
        view.click(R.id.month_3)
        view.click(R.id.button_cancel)
        view.click(R.id.button_confirm)
        // Going back a year and picking month_3 gives 1 March 2023 at midnight: this picker keeps
        // neither the day nor the time, unlike the others.
        assertEquals(listOf(GregorianCalendar(2023, Calendar.MARCH, 1).time), picks.confirmed)
    }

    @Test
    fun gridStartsOnTheMonthsFirstDayAndAPickedRowIsConfirmed() {
        val view = shown { CalendarWeekView(it) }
        val picks = Picks().also { view.setListener(it) }
        // September 2024 begins on a Sunday: the first cell is the 1st, and the 10th lies in row 2
        view.setTime(september10)
        assertEquals("1", view.text(R.id.day_1_1_text).text)
        // Cells of the row holding the date (row 2, the 8th to the 14th) take themeColor(0, 0),
        // and other rows take themeColor(5, 0); column 3 is Tuesday the 10th in row 2 and the 3rd
        // in row 1.
        assertEquals(ColorUtils.themeColor(0, 0), view.text(R.id.day_2_3_text).currentTextColor)
        assertEquals(ColorUtils.themeColor(5, 0), view.text(R.id.day_1_3_text).currentTextColor)

        // day_4_3 is Tuesday the 24th; picking it moves the mark to row 4, and confirm gives that
        // day with 08:30 kept.
        view.click(R.id.day_4_3)
        assertEquals(ColorUtils.themeColor(0, 0), view.text(R.id.day_4_1_text).currentTextColor)
        assertEquals(ColorUtils.themeColor(5, 0), view.text(R.id.day_2_3_text).currentTextColor)
        view.click(R.id.button_confirm)
        assertEquals(listOf(GregorianCalendar(2024, Calendar.SEPTEMBER, 24, 8, 30).time), picks.confirmed)
        // the 14th is a Saturday, the last cell of row 2
        view.setTime(GregorianCalendar(2024, Calendar.SEPTEMBER, 14).time)
        // A date in the last column still marks its own row: the 14th stays in row 2 and does not
        // spill into row 3.
        assertEquals(ColorUtils.themeColor(0, 0), view.text(R.id.day_2_1_text).currentTextColor)
        assertEquals(ColorUtils.themeColor(5, 0), view.text(R.id.day_3_1_text).currentTextColor)
    }

    @Test
    fun yearPickedOnTheNextPageIsConfirmed() {
        val view = shown { CalendarYearView(it) }
        val picks = Picks().also { view.setListener(it) }
        view.setTime(september10)
        // The page's first year is read from the view rather than assumed, so the test does not
        // depend on how pages are aligned.
        val firstOfPage = year(view, R.id.year_1_text)
        view.click(R.id.year_right)
        // A page holds 12 years, so the right arrow moves the first year by 12.
        assertEquals(firstOfPage + 12, year(view, R.id.year_1_text))
        view.click(R.id.year_3)
        view.click(R.id.button_confirm)
        // year_3 on the next page is firstOfPage + 12 + 2; for a page starting at 2016 that gives
        // 2030, with September 10 at 08:30 kept.
        assertEquals(listOf(GregorianCalendar(firstOfPage + 14, Calendar.SEPTEMBER, 10, 8, 30).time), picks.confirmed)
    }

    private fun year(view: View, id: Int): Int = view.text(id).text.toString().toInt()
}
