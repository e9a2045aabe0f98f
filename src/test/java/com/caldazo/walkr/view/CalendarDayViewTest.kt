/*
 * Drives the day calendar by touch. A date is set through a coroutine and the test waits until the
 * view has a height. It draws the view so the cells get positions, taps day 20 and then the
 * confirm area, and checks that both listener calls received 20 September 2024 with the original
 * 08:30.
 */
package com.caldazo.walkr.view

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.caldazo.walkr.base.ThemeActivity
import com.caldazo.walkr.idleMainUntil
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

@RunWith(RobolectricTestRunner::class)
class CalendarDayViewTest {

    @Test
    fun tappedDayIsShownAndConfirmed() {
        val activity = Robolectric.buildActivity(ThemeActivity::class.java).setup().get()
        val view = CalendarDayView(activity)
        activity.setContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        val changed = ArrayList<Date>()
        val confirmed = ArrayList<Date>()
        view.listener = object : DateChangeListener {
            override fun onDateChanged(date: Date) {
                changed.add(date)
            }

            override fun onConfirm(date: Date) {
                confirmed.add(date)
            }

            override fun onCancel() {}
        }
        // updateTime runs in the activity's coroutine scope; the test treats a positive layout
        // height as the sign that it has finished, and idleMainUntil pumps the main looper until
        // then.
        activity.lifecycleScope.launch { view.updateTime(GregorianCalendar(2024, Calendar.SEPTEMBER, 10, 8, 30).time) }
        idleMainUntil { view.layoutParams.height > 0 }

        // The drawing places the cells: September 2024 begins on a Sunday, so day 20 is row 2, column 5
        val d = activity.resources.displayMetrics.density
        val width = 720
        val height = view.layoutParams.height
        // One of seven columns: the width minus six 8 dp gaps, split by seven; at density 1, (720
        // − 48) / 7 = 96 pixels.
        val block = (width - 8 * d * 6) / 7
        draw(view, width, height)
        // Row 2 counts from 0, so this skips the 74 dp header and two 32 dp rows with 8 dp gaps;
        // at density 1 the top is 154, the tap lands at y 170, the middle of the row, and x is 5 ×
        // 104 + 48 = 568, the middle of column 5.
        val top = (32 + 10 + 24 + 8) * d + (32 + 8) * d * 2
        tap(view, 5 * (block + 8 * d) + block / 2, top + 16 * d)
        idleMainUntil { changed.isNotEmpty() }
        // The view is drawn again before the confirm tap, since drawing is what places its touch
        // areas.
        draw(view, width, height)
        // Taps half a column in from the right edge and 16 dp above the bottom, where the confirm
        // control is expected.
        tap(view, width - block / 2, height - 16 * d)

        val day20 = GregorianCalendar(2024, Calendar.SEPTEMBER, 20, 8, 30).time
        // Each list holds one date, so the confirm tap caused no further change event, and the
        // picked day kept the time of 08:30.
        assertEquals(listOf(day20), changed)
        assertEquals(listOf(day20), confirmed)
    }

    private fun draw(view: View, width: Int, height: Int) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, width, height)
        view.draw(Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)))
    }

    private fun tap(view: View, x: Float, y: Float) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0))
    }
}
