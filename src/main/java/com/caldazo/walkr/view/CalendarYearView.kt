/*
 * Shows a page of twelve consecutive years and lets the user pick one, keeping the month, day and
 * time of the held date. A page spans from six years before rangeStart to five years after it, and
 * the arrows move that anchor by twelve and redraw through refreshYears. refreshYearColors resets
 * every cell and marks the device's current year, and the selected year is then painted over that
 * mark.
 */
package com.caldazo.walkr.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.caldazo.walkr.R
import com.caldazo.walkr.theme.ThemeRectRelativeLayout
import com.caldazo.walkr.theme.ThemeTextView
import com.caldazo.walkr.util.addYears
import com.caldazo.walkr.util.formatDate
import com.caldazo.walkr.util.getYear
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

@SuppressLint("SetTextI18n")
class CalendarYearView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
): RelativeLayout(context, attrs, defStyle) {
    /**
     * Anchors the visible page. It starts at today, and only the page arrows move it.
     */
    private var rangeStart = Date()
    /**
     * setTime copies the caller's Date, so this view never changes the instance passed in.
     */
    private var date = Date()
    /**
     * Holds twelve cells in page order, where index i shows startYear + i. yearLayouts must match
     * it index for index.
     */
    private val textViews = ArrayList<ThemeTextView>()
    private val yearLayouts = ArrayList<ThemeRectRelativeLayout>()
    private var listener: CalendarView.OnDateSelectListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_calendar_year, this, true)

        textViews.add(findViewById(R.id.year_1_text))
        textViews.add(findViewById(R.id.year_2_text))
        textViews.add(findViewById(R.id.year_3_text))
        textViews.add(findViewById(R.id.year_4_text))
        textViews.add(findViewById(R.id.year_5_text))
        textViews.add(findViewById(R.id.year_6_text))
        textViews.add(findViewById(R.id.year_7_text))
        textViews.add(findViewById(R.id.year_8_text))
        textViews.add(findViewById(R.id.year_9_text))
        textViews.add(findViewById(R.id.year_10_text))
        textViews.add(findViewById(R.id.year_11_text))
        textViews.add(findViewById(R.id.year_12_text))

        yearLayouts.add(findViewById(R.id.year_1))
        yearLayouts.add(findViewById(R.id.year_2))
        yearLayouts.add(findViewById(R.id.year_3))
        yearLayouts.add(findViewById(R.id.year_4))
        yearLayouts.add(findViewById(R.id.year_5))
        yearLayouts.add(findViewById(R.id.year_6))
        yearLayouts.add(findViewById(R.id.year_7))
        yearLayouts.add(findViewById(R.id.year_8))
        yearLayouts.add(findViewById(R.id.year_9))
        yearLayouts.add(findViewById(R.id.year_10))
        yearLayouts.add(findViewById(R.id.year_11))
        yearLayouts.add(findViewById(R.id.year_12))

        findViewById<View>(R.id.year_left).setOnClickListener {
            onPrevPageClick()
        }
        findViewById<View>(R.id.year_right).setOnClickListener {
            onNextPageClick()
        }
        findViewById<View>(R.id.button_confirm).setOnClickListener {
            onConfirmClick()
        }
        findViewById<View>(R.id.button_cancel).setOnClickListener {
            onCancelClick()
        }

        refreshYears()
    }

    /**
     * Shifting by exactly twelve makes the new page sit right before or after the old one, with no
     * overlap.
     */
    private fun onPrevPageClick() {
        val calendar = Calendar.getInstance()
        calendar.time = rangeStart
        calendar.add(Calendar.YEAR, -12)
        rangeStart = calendar.time
        refreshYears()
    }

    private fun onNextPageClick() {
        val calendar = Calendar.getInstance()
        calendar.time = rangeStart
        calendar.add(Calendar.YEAR, 12)
        rangeStart = calendar.time
        refreshYears()
    }

    /**
     * Passes the held date, which carries the last year clicked.
     */
    private fun onConfirmClick() {
        listener?.onConfirm(date)
    }

    private fun onCancelClick() {
        listener?.onCancel()
    }

    /**
     * Colors depend on the page and the clock, not on date. With rangeStart in year Y, startYear
     * is Y - 6, so if Y is also the current year, cell 6 gets background 8.
     */
    private fun refreshYearColors() {
        val calendar = Calendar.getInstance()
        calendar.time = rangeStart
        calendar.add(Calendar.YEAR, -6)
        val yearStart = calendar.time
        val startCalendar = Calendar.getInstance()
        startCalendar.time = yearStart
        val startYear = startCalendar.get(Calendar.YEAR)
        val nowCalendar = Calendar.getInstance()
        nowCalendar.time = Date()
        val nowYear = nowCalendar.get(Calendar.YEAR)
        textViews.forEach {
            it.setColorMode(5)
        }
        yearLayouts.forEachIndexed { index, view ->
            view.setColorMode(1)
            if (startYear + index == nowYear) {
                view.setColorMode(8)
            }
        }
    }

    /**
     * Runs refreshYearColors first so that the selected-year colors set in the loop win over the
     * current-year mark on the same cell.
     */
    private fun refreshYears() {
        refreshYearColors()
        val yearStart = addYears(-6, rangeStart)
        // The years from the anchor minus 6 to the anchor plus 5 make twelve, which matches the
        // twelve cells.
        val yearEnd = addYears(5, rangeStart)
        findViewById<TextView>(R.id.year)
            .text = "${formatDate(yearStart, "yyyy")} - ${formatDate(yearEnd, "yyyy")}"

        val currentYear = getYear(date)
        val startYear = getYear(yearStart)

        for (i in 0 until 12) {
            textViews[i].text = (startYear + i).toString()
            // Handlers capture i and this page's startYear, so they are rebuilt whenever the page
            // moves.
            yearLayouts[i].setOnClickListener {
                selectYear(i, startYear)
            }
            if (startYear + i == currentYear) {
                textViews[i].setColorMode(0)
                yearLayouts[i].setColorMode(2)
            }
        }
    }

    private fun selectYear(index: Int, start: Int) {
        // Index 3 on a page starting at S picks S + 3. Month, day and time are left as they were,
        // but Calendar.add clamps the day, so Feb 29 becomes Feb 28 in a common year.
        date = addYears(index + start - getYear(date), date)
        // Repainting the page colors clears the previous selection before the new cell is marked.
        // The year texts and the title are not redrawn, because the page has not moved.
        refreshYearColors()
        textViews[index].setColorMode(0)
        yearLayouts[index].setColorMode(2)
    }

    fun setListener(listener: CalendarView.OnDateSelectListener) {
        this.listener = listener
    }

    /**
     * The page anchor stays where it was, so a year outside the visible page is not highlighted
     * until the user pages to it.
     */
    fun setTime(time: Date) {
        date = Date(time.time)
        refreshYears()
    }
}
