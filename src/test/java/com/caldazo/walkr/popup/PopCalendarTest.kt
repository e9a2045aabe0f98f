/*
 * Shows the calendar popup over a bare activity and checks that each of its two buttons reports to
 * the listener exactly once, with the given date or with a cancel, and then detaches the popup.
 */
package com.caldazo.walkr.popup

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.caldazo.walkr.R
import com.caldazo.walkr.view.CalendarView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class PopCalendarTest {

    /**
     * Both callbacks write to one list, so the equality checks also prove that no other callback
     * fired, such as a cancel after a confirm.
     */
    private val events = ArrayList<Any>()
    private val listener = object : CalendarView.OnDateSelectListener {
        override fun onConfirm(date: Date) { events.add(date) }
        override fun onCancel() { events.add("cancel") }
    }

    private fun showPopup(time: Date?): PopCalendar {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val anchor = View(activity)
        activity.setContentView(anchor)
        return PopCalendar(activity).apply { show(activity, anchor, time, listener) }
    }

    @Test
    fun confirmHandsTheDateToTheListenerAndCloses() {
        val time = Calendar.getInstance().apply { set(2024, Calendar.MAY, 17, 9, 30, 0); set(Calendar.MILLISECOND, 0) }.time
        val popup = showPopup(time)
        popup.findViewById<View>(R.id.button_confirm).performClick()
        assertEquals(listOf<Any>(time), events)
        assertFalse(popup.isAttachedToWindow)
    }

    @Test
    fun cancelHandsNoDateAndCloses() {
        // A null time checks that cancel works with no date set and that only the "cancel" marker
        // is recorded.
        val popup = showPopup(null)
        popup.findViewById<View>(R.id.button_cancel).performClick()
        assertEquals(listOf<Any>("cancel"), events)
        assertFalse(popup.isAttachedToWindow)
    }
}
