/*
 * Shows one month as a grid of six rows by seven columns and lets the user pick a date,
 * highlighting that date's week row. The init block binds the 42 cells in row-major order, wires
 * the navigation and confirm/cancel buttons, then draws. Every later change goes through the
 * shared date field and refreshCalendar, which rebuilds the labels, numbers, highlight and click
 * handlers. Cell clicks only change date in place and recolor, without redrawing. Confirm and
 * cancel do nothing until setListener has been called.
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
import com.caldazo.walkr.util.addMonths
import com.caldazo.walkr.util.formatYearMonth
import com.caldazo.walkr.util.getDayOfMonth
import com.caldazo.walkr.util.getMonthDays
import com.caldazo.walkr.util.getMonth
import com.caldazo.walkr.util.getMonthStart
import com.caldazo.walkr.util.getWeekdayIndex
import com.caldazo.walkr.util.getYear
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

@SuppressLint("SetTextI18n")
class CalendarWeekView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
): RelativeLayout(context, attrs, defStyle) {
    /**
     * Holds the month shown and the day picked. The year and month buttons replace it with a
     * shifted instance, while cell clicks change its day of month in place.
     */
    private var date = Date()
    /**
     * This is compared only with Calendar.SUNDAY: that value gives a Sunday-first header and any
     * other value gives Monday-first.
     */
    private var weekBegin = Calendar.SUNDAY

    /**
     * Indexes 0 to 41 run row by row, so cell i sits in row i / 7. dayLayouts below uses the same
     * order, and every highlight loop relies on the two lists lining up.
     */
    private val textViews = ArrayList<ThemeTextView>()
    private val dayLayouts = ArrayList<ThemeRectRelativeLayout>()
    private var listener: CalendarView.OnDateSelectListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_calendar_view, this, true)
        // The time_container part of the shared layout is never shown by this view.
        findViewById<View>(R.id.time_container).visibility = View.INVISIBLE

        textViews.add(findViewById(R.id.day_1_1_text))
        textViews.add(findViewById(R.id.day_1_2_text))
        textViews.add(findViewById(R.id.day_1_3_text))
        textViews.add(findViewById(R.id.day_1_4_text))
        textViews.add(findViewById(R.id.day_1_5_text))
        textViews.add(findViewById(R.id.day_1_6_text))
        textViews.add(findViewById(R.id.day_1_7_text))
        textViews.add(findViewById(R.id.day_2_1_text))
        textViews.add(findViewById(R.id.day_2_2_text))
        textViews.add(findViewById(R.id.day_2_3_text))
        textViews.add(findViewById(R.id.day_2_4_text))
        textViews.add(findViewById(R.id.day_2_5_text))
        textViews.add(findViewById(R.id.day_2_6_text))
        textViews.add(findViewById(R.id.day_2_7_text))
        textViews.add(findViewById(R.id.day_3_1_text))
        textViews.add(findViewById(R.id.day_3_2_text))
        textViews.add(findViewById(R.id.day_3_3_text))
        textViews.add(findViewById(R.id.day_3_4_text))
        textViews.add(findViewById(R.id.day_3_5_text))
        textViews.add(findViewById(R.id.day_3_6_text))
        textViews.add(findViewById(R.id.day_3_7_text))
        textViews.add(findViewById(R.id.day_4_1_text))
        textViews.add(findViewById(R.id.day_4_2_text))
        textViews.add(findViewById(R.id.day_4_3_text))
        textViews.add(findViewById(R.id.day_4_4_text))
        textViews.add(findViewById(R.id.day_4_5_text))
        textViews.add(findViewById(R.id.day_4_6_text))
        textViews.add(findViewById(R.id.day_4_7_text))
        textViews.add(findViewById(R.id.day_5_1_text))
        textViews.add(findViewById(R.id.day_5_2_text))
        textViews.add(findViewById(R.id.day_5_3_text))
        textViews.add(findViewById(R.id.day_5_4_text))
        textViews.add(findViewById(R.id.day_5_5_text))
        textViews.add(findViewById(R.id.day_5_6_text))
        textViews.add(findViewById(R.id.day_5_7_text))
        textViews.add(findViewById(R.id.day_6_1_text))
        textViews.add(findViewById(R.id.day_6_2_text))
        textViews.add(findViewById(R.id.day_6_3_text))
        textViews.add(findViewById(R.id.day_6_4_text))
        textViews.add(findViewById(R.id.day_6_5_text))
        textViews.add(findViewById(R.id.day_6_6_text))
        textViews.add(findViewById(R.id.day_6_7_text))

        dayLayouts.add(findViewById(R.id.day_1_1))
        dayLayouts.add(findViewById(R.id.day_1_2))
        dayLayouts.add(findViewById(R.id.day_1_3))
        dayLayouts.add(findViewById(R.id.day_1_4))
        dayLayouts.add(findViewById(R.id.day_1_5))
        dayLayouts.add(findViewById(R.id.day_1_6))
        dayLayouts.add(findViewById(R.id.day_1_7))
        dayLayouts.add(findViewById(R.id.day_2_1))
        dayLayouts.add(findViewById(R.id.day_2_2))
        dayLayouts.add(findViewById(R.id.day_2_3))
        dayLayouts.add(findViewById(R.id.day_2_4))
        dayLayouts.add(findViewById(R.id.day_2_5))
        dayLayouts.add(findViewById(R.id.day_2_6))
        dayLayouts.add(findViewById(R.id.day_2_7))
        dayLayouts.add(findViewById(R.id.day_3_1))
        dayLayouts.add(findViewById(R.id.day_3_2))
        dayLayouts.add(findViewById(R.id.day_3_3))
        dayLayouts.add(findViewById(R.id.day_3_4))
        dayLayouts.add(findViewById(R.id.day_3_5))
        dayLayouts.add(findViewById(R.id.day_3_6))
        dayLayouts.add(findViewById(R.id.day_3_7))
        dayLayouts.add(findViewById(R.id.day_4_1))
        dayLayouts.add(findViewById(R.id.day_4_2))
        dayLayouts.add(findViewById(R.id.day_4_3))
        dayLayouts.add(findViewById(R.id.day_4_4))
        dayLayouts.add(findViewById(R.id.day_4_5))
        dayLayouts.add(findViewById(R.id.day_4_6))
        dayLayouts.add(findViewById(R.id.day_4_7))
        dayLayouts.add(findViewById(R.id.day_5_1))
        dayLayouts.add(findViewById(R.id.day_5_2))
        dayLayouts.add(findViewById(R.id.day_5_3))
        dayLayouts.add(findViewById(R.id.day_5_4))
        dayLayouts.add(findViewById(R.id.day_5_5))
        dayLayouts.add(findViewById(R.id.day_5_6))
        dayLayouts.add(findViewById(R.id.day_5_7))
        dayLayouts.add(findViewById(R.id.day_6_1))
        dayLayouts.add(findViewById(R.id.day_6_2))
        dayLayouts.add(findViewById(R.id.day_6_3))
        dayLayouts.add(findViewById(R.id.day_6_4))
        dayLayouts.add(findViewById(R.id.day_6_5))
        dayLayouts.add(findViewById(R.id.day_6_6))
        dayLayouts.add(findViewById(R.id.day_6_7))

        findViewById<View>(R.id.year_left)
            .setOnClickListener { onPrevYearClick() }
        findViewById<View>(R.id.year_right)
            .setOnClickListener { onNextYearClick() }
        findViewById<View>(R.id.month_left)
            .setOnClickListener { onPrevMonthClick() }
        findViewById<View>(R.id.month_right)
            .setOnClickListener { onNextMonthClick() }
        findViewById<View>(R.id.button_confirm)
            .setOnClickListener { onConfirmClick() }
        findViewById<View>(R.id.button_cancel)
            .setOnClickListener { onCancelClick() }

        refreshCalendar()
    }

    /**
     * Calendar.add clamps the day of month, so stepping back a year from Feb 29 gives Feb 28.
     */
    private fun onPrevYearClick() {
        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar.add(Calendar.YEAR, -1)
        date = calendar.time
        refreshCalendar()
    }

    private fun onNextYearClick() {
        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar.add(Calendar.YEAR, 1)
        date = calendar.time
        refreshCalendar()
    }

    /**
     * Month steps clamp too: Mar 31 minus one month gives the last day of February, and that
     * clamped day is kept for later steps.
     */
    private fun onPrevMonthClick() {
        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar.add(Calendar.MONTH, -1)
        date = calendar.time
        refreshCalendar()
    }

    private fun onNextMonthClick() {
        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar.add(Calendar.MONTH, 1)
        date = calendar.time
        refreshCalendar()
    }

    /**
     * Sends the date currently held, including any day picked by a cell click since the last
     * refresh.
     */
    private fun onConfirmClick() {
        listener?.onConfirm(date)
    }

    private fun onCancelClick() {
        listener?.onCancel()
    }

    /**
     * Trailing next-month cells call this with index set to the first cell of the clicked row and
     * day set to the month's length. The date moves to the last day of the shown month, and cells
     * index to index + 6 are lit.
     */
    private fun selectWeek(index: Int, day: Int) {
        date.date = day
        clearHighlights()
        for (i in index until index + 7) {
            textViews[i].setColorMode(0)
            dayLayouts[i].setColorMode(2)
        }
    }

    /**
     * Lights the whole row that holds the clicked cell: for index 17, start is 14, so cells 14 to
     * 20 turn on. The month does not change, and the month cells pass days from 1 to monthDays.
     */
    private fun selectDay(day: Int, index: Int) {
        date.date = day
        clearHighlights()
        val start = index / 7 * 7
        for (i in start until start + 7) {
            textViews[i].setColorMode(0)
            dayLayouts[i].setColorMode(2)
        }
    }

    /**
     * Leading previous-month cells call this: the date moves to day 1 of the shown month and the
     * first row, which holds those cells, is lit.
     */
    private fun selectMonthStart() {
        date.date = 1
        clearHighlights()
        for (i in 0 until 7) {
            textViews[i].setColorMode(0)
            dayLayouts[i].setColorMode(2)
        }
    }

    /**
     * Resets every cell to text mode 5 and background mode 1. The select methods call this first
     * so that only the row they then mark with text 0 and background 2 stays lit.
     */
    private fun clearHighlights() {
        textViews.forEach {
            it.setColorMode(5)
        }
        dayLayouts.forEach {
            it.setColorMode(1)
        }
    }

    /**
     * Recomputes the grid from date and weekBegin. The three fill loops together cover indexes 0
     * to 41, so every cell's text and click handler is replaced and no handler from an earlier
     * month survives.
     */
    private fun refreshCalendar() {
        if (weekBegin != Calendar.SUNDAY) {
            findViewById<TextView>(R.id.week_1).text = resources.getString(R.string.mon)
            findViewById<TextView>(R.id.week_2).text = resources.getString(R.string.tue)
            findViewById<TextView>(R.id.week_3).text = resources.getString(R.string.wed)
            findViewById<TextView>(R.id.week_4).text = resources.getString(R.string.thu)
            findViewById<TextView>(R.id.week_5).text = resources.getString(R.string.fri)
            findViewById<TextView>(R.id.week_6).text = resources.getString(R.string.sat)
            findViewById<TextView>(R.id.week_7).text = resources.getString(R.string.sun)
        } else {
            findViewById<TextView>(R.id.week_1).text = resources.getString(R.string.sun)
            findViewById<TextView>(R.id.week_2).text = resources.getString(R.string.mon)
            findViewById<TextView>(R.id.week_3).text = resources.getString(R.string.tue)
            findViewById<TextView>(R.id.week_4).text = resources.getString(R.string.wed)
            findViewById<TextView>(R.id.week_5).text = resources.getString(R.string.thu)
            findViewById<TextView>(R.id.week_6).text = resources.getString(R.string.fri)
            findViewById<TextView>(R.id.week_7).text = resources.getString(R.string.sat)
        }

        findViewById<TextView>(R.id.year_month).text = formatYearMonth(date)
        clearHighlights()

        val year = getYear(date)
        val month = getMonth(date)
        val day = getDayOfMonth(date) - 1
        val lastMonthDays = getMonthDays(addMonths(-1, date))
        val begin = getMonthStart(0, date)

        val calendar = Calendar.getInstance()
        // clear() drops the fields that getInstance filled in. Without it, a current day such as
        // the 31st would roll a February month into March before getActualMaximum reads it.
        calendar.clear()
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.MONTH, month)
        val monthDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        // beginDay serves both as the cell index of day 1 and as the count of leading
        // previous-month cells.
        val beginDay = getWeekdayIndex(weekBegin, begin)
        // Finds the start of the row that holds the date. With beginDay 3 and the 10th, day is 9
        // and the cell is 12, so cells 7 to 13 are lit.
        val dayStart = (day + beginDay) / 7 * 7

        for (i in dayStart until dayStart + 7) {
            textViews[i].setColorMode(0)
            dayLayouts[i].setColorMode(2)
        }

        // Leading cells count up to the previous month's last day. With lastMonthDays 30 and
        // beginDay 3, cells 0 to 2 show 28, 29 and 30.
        for (i in 0 until beginDay) {
            textViews[i].text = (i + lastMonthDays - beginDay + 1).toString()
            dayLayouts[i].setOnClickListener { selectMonthStart() }
        }

        // Each handler captures its own i and this refresh's beginDay, so cell i selects day i -
        // beginDay + 1.
        for (i in beginDay until beginDay + monthDays) {
            textViews[i].text = (i - beginDay + 1).toString()
            dayLayouts[i].setOnClickListener {
                selectDay(i - beginDay + 1, i)
            }
        }

        // Trailing cells restart at 1 for the next month and fill up to the last of the 42 cells.
        for (i in beginDay + monthDays until textViews.size) {
            textViews[i].text = (i - beginDay - monthDays + 1).toString()
            dayLayouts[i].setOnClickListener {
                selectWeek(i / 7 * 7, monthDays)
            }
        }

        // The sixth row is shown only when the month spills past cell 34. For example, beginDay 6
        // with 30 days reaches 36 cells and shows it, while beginDay 0 with 28 days hides it.
        // Cells in a hidden row still get text and handlers.
        if (beginDay + monthDays > 35) {
            findViewById<View>(R.id.line_6).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.line_6).visibility = View.GONE
        }
    }

    fun setListener(listener: CalendarView.OnDateSelectListener) {
        this.listener = listener
    }

    /**
     * Keeps a copy, so later in-place day changes never reach the caller's Date.
     */
    fun setTime(time: Date) {
        date = Date(time.time)
        refreshCalendar()
    }

    /**
     * Takes effect at once, because refreshCalendar rewrites the header labels and recomputes the
     * leading-cell count.
     */
    fun setWeekBegin(weekBegin: Int) {
        this.weekBegin = weekBegin
        refreshCalendar()
    }
}
