/*
 * Tests three calendar popups anchored at the home activity's week pager: the view-mode selector,
 * the date-and-repeat picker and the year picker. Every listener appends to the shared `events`
 * list, so each assertion compares the full sequence of callback values, and the date test clears
 * it between its three shows. The fixed `time` lets expected dates be computed exactly. Every
 * popup is expected to detach from the window once it reports or is cancelled.
 */
package com.caldazo.todo.ui.popup

import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.caldazo.money.task.todo.list.meow.R
import com.caldazo.todo.database.entity.Todo
import com.caldazo.todo.shown
import com.caldazo.todo.startHome
import com.caldazo.todo.texts
import com.caldazo.walkr.popup.PopMenu
import com.caldazo.walkr.view.CalendarView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import kotlin.math.roundToInt

@RunWith(RobolectricTestRunner::class)
class CalendarPopupsTest {

    private val activity = startHome().get()
    private val anchor = activity.findViewById<View>(R.id.week_pager)
    /**
     * Each list is shared by all the listeners in a test, so its order is the order of the
     * callbacks; the date picker adds two entries per report.
     */
    private val events = ArrayList<Any?>()
    /**
     * 10 September 2024 at 08:30; the year test expects this month, day and time to survive a year
     * change.
     */
    private val time = GregorianCalendar(2024, Calendar.SEPTEMBER, 10, 8, 30).time

    @Test
    fun selectCalendarMarksTheShownViewAndReportsThePick() {
        val popup = PopSelectCalendar(activity)
        // The selection value 2 marks the third row, "Month"; for this popup the reported value
        // equals the row index.
        PopMenu.show(popup, activity, anchor, object : PopMenu.Listener {
            override fun onSelected(value: Any?) { events.add(value) }
            override fun onSelectedList(modelList: List<Any?>) {}
        }, 2, 0, 0)
        assertEquals(listOf("Day", "Week", "Month"), texts(popup, R.id.item_name))
        val rows = shown(popup) { it.id == R.id.item_bg }
        // A lambda, so each call reads the check-mark visibility afresh after a click.
        val marks = { rows.map { it.findViewById<View>(R.id.item_select).visibility == View.VISIBLE } }
        assertEquals(listOf(false, false, true), marks())
        // Tapping "Week" reports 1, moves the mark to the second row and closes the popup.
        rows[1].performClick()
        assertEquals(listOf<Any?>(1), events)
        assertEquals(listOf(false, true, false), marks())
        assertFalse(popup.isAttachedToWindow)
    }

    /**
     * Builds a new date popup each time with the given start date and repeat type; a report adds
     * the repeat type, then the date.
     */
    private fun showDate(time: Date?, repeat: Int) = PopCalendarTodo(activity).apply {
        show(activity, anchor, time, repeat, object : PopCalendarTodo.OnDatePickedListener {
            override fun onDatePicked(repeatType: Int, calendar: Date?) { events.addAll(listOf(repeatType, calendar)) }
        })
    }

    /** Lays [popup] out in the 308 dp its class gives it; the views [ids] show whole within it. */
    private fun assertFits(popup: ViewGroup, vararg ids: Int) {
        // Converts 308 dp to pixels at the emulated density; at density 2 that is 616 px.
        val height = (308 * activity.resources.displayMetrics.density).roundToInt()
        // Both dimensions are EXACTLY, so the popup cannot grow past the height it is given and
        // any overflow shows up as clipped children.
        popup.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        popup.layout(0, 0, 720, height)
        for (id in ids) {
            val view = popup.findViewById<View>(id)
            // The child's own bounds are mapped into popup coordinates so that its bottom can be
            // compared with the popup height.
            val bounds = Rect(0, 0, view.width, view.height).also { popup.offsetDescendantRectToMyCoords(view, it) }
            // A view passes only if it is shown, has a height greater than zero and ends at or
            // above the popup's bottom edge.
            assertTrue(view.isShown && bounds.height() > 0 && bounds.bottom <= height)
        }
    }

    @Test
    fun datePopupConfirmsRepeatAndDateClearsToNoDateAndCancelsSilently() {
        // August 2026 begins on a Saturday: six rows of days
        assertFits(showDate(GregorianCalendar(2026, Calendar.AUGUST, 3).time, Todo.REPEAT_NONE),
            R.id.line_6, R.id.repeat_bg, R.id.time_container, R.id.button_cancel, R.id.button_confirm)
        // Starts with no repeat; the repeat row opens an overlay that a tap on the overlay itself
        // closes again.
        var popup = showDate(time, Todo.REPEAT_NONE)
        val overlay = popup.findViewById<View>(R.id.repeat_background)
        popup.findViewById<View>(R.id.repeat_bg).performClick()
        assertEquals(View.VISIBLE, overlay.visibility)
        overlay.performClick()
        assertEquals(View.GONE, overlay.visibility)
        // Choosing "Weekly" changes only the label until confirm, which reports REPEAT_WEEK with
        // the unchanged start time.
        popup.findViewById<View>(R.id.repeat_weekly_bg).performClick()
        assertEquals("Weekly", popup.findViewById<TextView>(R.id.repeat_text).text)
        popup.findViewById<View>(R.id.button_confirm).performClick()
        assertEquals(listOf<Any?>(Todo.REPEAT_WEEK, time), events)
        assertFalse(popup.isAttachedToWindow)

        events.clear()
        // Clear reports REPEAT_NONE and a null date, even though this popup started with
        // REPEAT_DAY.
        popup = showDate(time, Todo.REPEAT_DAY)
        popup.findViewById<View>(R.id.button_clear).performClick()
        assertEquals(listOf<Any?>(Todo.REPEAT_NONE, null), events)
        assertFalse(popup.isAttachedToWindow)

        events.clear()
        // Cancel must report nothing at all, even with a repeat type set.
        popup = showDate(null, Todo.REPEAT_DAY)
        popup.findViewById<View>(R.id.button_cancel).performClick()
        assertEquals(emptyList<Any?>(), events)
        assertFalse(popup.isAttachedToWindow)
    }

    @Test
    fun yearPopupReportsThePickedYear() {
        val popup = PopCalendarYear(activity)
        popup.show(activity, anchor, time, object : CalendarView.OnDateSelectListener {
            override fun onConfirm(date: Date) { events.add(date) }
            override fun onCancel() {}
        })
        // The looper runs so the popup is laid out before the tile widths are read.
        shadowOf(Looper.getMainLooper()).idle()
        // wide enough for its year tiles, three to a row
        assertTrue(popup.findViewById<View>(R.id.year_3).width * 3 > 200 * activity.resources.displayMetrics.density)
        // The first tile's year is read from the screen, because the first year shown depends on
        // the popup.
        val first = popup.findViewById<TextView>(R.id.year_1_text).text.toString().toInt()
        popup.findViewById<View>(R.id.year_3).performClick()
        popup.findViewById<View>(R.id.button_confirm).performClick()
        // The third tile is first + 2. For example, if the first tile reads 2022, confirming gives
        // 10 September 2024 at 08:30.
        assertEquals(listOf<Any?>(GregorianCalendar(first + 2, Calendar.SEPTEMBER, 10, 8, 30).time), events)
        assertFalse(popup.isAttachedToWindow)
    }
}
