/*
 * Builds a date-and-time picker: a month grid of 42 day cells, year and month arrows, hour and
 * minute wheels, and confirm and cancel buttons. One mutable Date holds all state. Arrow clicks,
 * setTime and setWeekBegin replace or change it and then call updateCalendar, which relabels the
 * weekday header, refills the grid and recolors cells from that Date. Day taps and wheel callbacks
 * instead change the Date in place and touch only the affected views. The result leaves only
 * through the listener given to setListener, which receives the Date on confirm or a call on
 * cancel.
 */
package com.caldazo.walkr.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.caldazo.walkr.R
import com.caldazo.walkr.theme.ThemeRectRelativeLayout
import com.caldazo.walkr.theme.ThemeTextView
import com.caldazo.walkr.util.formatTime
import com.caldazo.walkr.util.formatYearMonth
import com.caldazo.walkr.util.getDayOfMonth
import com.caldazo.walkr.util.getMonth
import com.caldazo.walkr.util.getMonthStart
import com.caldazo.walkr.util.getWeekdayIndex
import com.caldazo.walkr.util.getYear
import com.caldazo.walkr.util.ViewInflater
import picker.PickerAdapter
import java.util.Calendar
import java.util.Date

/**
 * The view is a RelativeLayout that inflates its own content. A subclass may supply another layout
 * through getLayoutId, but that layout must contain every view id looked up here.
 */
@SuppressLint("SetTextI18n")
open class CalendarView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Receives confirm and cancel; while it is null, both buttons do nothing.
     */
    private var listener: OnDateSelectListener? = null

    /**
     * Calendar.SUNDAY starts the week on Sunday. Any other value starts it on Monday.
     */
    private var weekBegin = Calendar.SUNDAY

    /**
     * Returned by getLayoutId, and init inflates whatever that method returns, so an override
     * decides the layout before any view lookup.
     */
    private val layoutId = R.layout.layout_calendar_view

    /**
     * Every part reads and writes this one value: year, month and day for the grid, and hour and
     * minute for the wheels and the time text. It starts as the current moment.
     */
    private var date: Date = Date()
    /**
     * Holds 0 to 23 in order, so a wheel position equals the hour it shows. Init and setTime rely
     * on this when they pass an hour to selectPosition.
     */
    private val hours: ArrayList<Int> = ArrayList()
    /**
     * Holds 0 to 59 in order, so here too a position equals the minute.
     */
    private val minutes: ArrayList<Int> = ArrayList()
    /**
     * Holds 42 cells in row-major order, six rows of seven. dayLayouts must keep the same order,
     * so that one index addresses both a cell's text and its background.
     */
    private val dayTextViews = ArrayList<ThemeTextView>()
    private val dayLayouts = ArrayList<ThemeRectRelativeLayout>()

    init {
        // Inflation comes first, because every findViewById below searches the views it attaches
        // to this layout.
        LayoutInflater.from(context).inflate(getLayoutId(), this, true)
        for (hour in 0 until 24) {
            hours.add(hour)
        }
        for (minute in 0 until 60) {
            minutes.add(minute)
        }

        // Reads the hour and minute of the starting Date so the wheels can be placed on them.
        val calendarHour = Calendar.getInstance()
        calendarHour.time = date
        val hour = calendarHour.get(Calendar.HOUR_OF_DAY)
        val calendarMinute = Calendar.getInstance()
        calendarMinute.time = date
        val minute = calendarMinute.get(Calendar.MINUTE)

        val timeText = findViewById<TextView>(R.id.time_text)
        val hourPicker: NumberPickerView = findViewById(R.id.hour_picker)
        // Each wheel callback writes the picked value straight into date and refreshes only the
        // time text. The grid is not rebuilt, because hour and minute don't affect it.
        hourPicker.bindAdapter(NumberPickerAdapter(hours, object : OnValueSelectListener {
            override fun onValueSelected(position: Int) {
                date.hours = hours[position]
                timeText.text = formatTime(date)
            }
        }), resources.getDimensionPixelSize(R.dimen.icon_background))
        val minutePicker: NumberPickerView = findViewById(R.id.minute_picker)
        minutePicker.bindAdapter(NumberPickerAdapter(minutes, object : OnValueSelectListener {
            override fun onValueSelected(position: Int) {
                date.minutes = minutes[position]
                timeText.text = formatTime(date)
            }
        }), resources.getDimensionPixelSize(R.dimen.icon_background))
        // Runs after bindAdapter so the wheels have items to move to. Since the position is the
        // value itself, 14:05 selects hour position 14 and minute position 5.
        hourPicker.selectPosition(hour)
        minutePicker.selectPosition(minute)

        // The order of these adds fixes the index mapping used by updateCalendar: day_r_c lands at
        // index (r - 1) * 7 + (c - 1), so day_3_2 is index 15.
        dayTextViews.add(findViewById(R.id.day_1_1_text))
        dayTextViews.add(findViewById(R.id.day_1_2_text))
        dayTextViews.add(findViewById(R.id.day_1_3_text))
        dayTextViews.add(findViewById(R.id.day_1_4_text))
        dayTextViews.add(findViewById(R.id.day_1_5_text))
        dayTextViews.add(findViewById(R.id.day_1_6_text))
        dayTextViews.add(findViewById(R.id.day_1_7_text))
        dayTextViews.add(findViewById(R.id.day_2_1_text))
        dayTextViews.add(findViewById(R.id.day_2_2_text))
        dayTextViews.add(findViewById(R.id.day_2_3_text))
        dayTextViews.add(findViewById(R.id.day_2_4_text))
        dayTextViews.add(findViewById(R.id.day_2_5_text))
        dayTextViews.add(findViewById(R.id.day_2_6_text))
        dayTextViews.add(findViewById(R.id.day_2_7_text))
        dayTextViews.add(findViewById(R.id.day_3_1_text))
        dayTextViews.add(findViewById(R.id.day_3_2_text))
        dayTextViews.add(findViewById(R.id.day_3_3_text))
        dayTextViews.add(findViewById(R.id.day_3_4_text))
        dayTextViews.add(findViewById(R.id.day_3_5_text))
        dayTextViews.add(findViewById(R.id.day_3_6_text))
        dayTextViews.add(findViewById(R.id.day_3_7_text))
        dayTextViews.add(findViewById(R.id.day_4_1_text))
        dayTextViews.add(findViewById(R.id.day_4_2_text))
        dayTextViews.add(findViewById(R.id.day_4_3_text))
        dayTextViews.add(findViewById(R.id.day_4_4_text))
        dayTextViews.add(findViewById(R.id.day_4_5_text))
        dayTextViews.add(findViewById(R.id.day_4_6_text))
        dayTextViews.add(findViewById(R.id.day_4_7_text))
        dayTextViews.add(findViewById(R.id.day_5_1_text))
        dayTextViews.add(findViewById(R.id.day_5_2_text))
        dayTextViews.add(findViewById(R.id.day_5_3_text))
        dayTextViews.add(findViewById(R.id.day_5_4_text))
        dayTextViews.add(findViewById(R.id.day_5_5_text))
        dayTextViews.add(findViewById(R.id.day_5_6_text))
        dayTextViews.add(findViewById(R.id.day_5_7_text))
        dayTextViews.add(findViewById(R.id.day_6_1_text))
        dayTextViews.add(findViewById(R.id.day_6_2_text))
        dayTextViews.add(findViewById(R.id.day_6_3_text))
        dayTextViews.add(findViewById(R.id.day_6_4_text))
        dayTextViews.add(findViewById(R.id.day_6_5_text))
        dayTextViews.add(findViewById(R.id.day_6_6_text))
        dayTextViews.add(findViewById(R.id.day_6_7_text))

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

        // Both time views toggle, so tapping the time row opens the wheels and tapping the
        // background closes them.
        findViewById<View>(R.id.year_left).setOnClickListener { onPrevYearClicked() }
        findViewById<View>(R.id.year_right).setOnClickListener { onNextYearClicked() }
        findViewById<View>(R.id.month_left).setOnClickListener { onPrevMonthClicked() }
        findViewById<View>(R.id.month_right).setOnClickListener { onNextMonthClicked() }
        findViewById<View>(R.id.button_confirm).setOnClickListener { onConfirmClicked() }
        findViewById<View>(R.id.button_cancel).setOnClickListener { onCancelClicked() }
        findViewById<View>(R.id.time_container).setOnClickListener { toggleTimePicker() }
        findViewById<View>(R.id.time_background).setOnClickListener { toggleTimePicker() }

        // Builds the first grid only after every cell and listener exists; until then cells show
        // only the layout defaults.
        updateCalendar()
    }

    /**
     * The background's visibility picks the branch and both views follow it, so they stay in step
     * as long as only this method changes them.
     */
    private fun toggleTimePicker() {
        val timeBackground = findViewById<View>(R.id.time_background)
        val timeLayout = findViewById<View>(R.id.time_layout)
        if (timeBackground.visibility == GONE) {
            timeBackground.visibility = VISIBLE
            timeLayout.visibility = VISIBLE
        } else {
            timeBackground.visibility = GONE
            timeLayout.visibility = GONE
        }
    }

    /**
     * Calendar.add keeps the day inside the new month, so Feb 29, 2024 one year back becomes Feb
     * 28, 2023. Hour and minute are not changed.
     */
    private fun onPrevYearClicked() {
        val cal = Calendar.getInstance()
        cal.time = date
        cal.add(Calendar.YEAR, -1)
        date = cal.time
        updateCalendar()
    }

    private fun onNextYearClicked() {
        val cal = Calendar.getInstance()
        cal.time = date
        cal.add(Calendar.YEAR, 1)
        date = cal.time
        updateCalendar()
    }

    /**
     * One month back from Mar 31 gives Feb 28 or 29, because Calendar.add clamps the day. That
     * clamped day is what updateCalendar then highlights.
     */
    private fun onPrevMonthClicked() {
        val cal = Calendar.getInstance()
        cal.time = date
        cal.add(Calendar.MONTH, -1)
        date = cal.time
        updateCalendar()
    }

    private fun onNextMonthClicked() {
        val cal = Calendar.getInstance()
        cal.time = date
        cal.add(Calendar.MONTH, 1)
        date = cal.time
        updateCalendar()
    }

    /**
     * Passes the view's own Date object, so later edits made in this view show up in it unless the
     * receiver copies it.
     */
    private fun onConfirmClicked() {
        listener?.onConfirm(date)
    }

    private fun onCancelClicked() {
        listener?.onCancel()
    }

    /**
     * Returns every cell to the base modes, 5 for text and 1 for background, before any highlight
     * is applied.
     */
    private fun resetDayColors() {
        for (dayText in dayTextViews) {
            dayText.setColorMode(5)
        }
        for (dayLayout in dayLayouts) {
            dayLayout.setColorMode(1)
        }
    }

    /**
     * The arguments are captured when updateCalendar builds the grid. day is the cell's number and
     * pos its index, while firstDay and today locate today's cell. Only the day of date changes
     * here, and the grid is not rebuilt.
     */
    private fun onDayClicked(day: Int, isShowToday: Boolean, firstDay: Int, today: Int, pos: Int) {
        date.date = day
        resetDayColors()
        // Keep today's cell marked while the selection moves
        if (isShowToday) {
            // Uses the same index rule as updateCalendar: with firstDay 3 and today 10, cell 12
            // gets mode 8.
            dayLayouts[firstDay + today - 1].setColorMode(8)
        }
        // Modes 0 and 2 are the same ones updateCalendar uses for the selected day, so a tapped
        // cell looks like a preselected one.
        dayTextViews[pos].setColorMode(0)
        dayLayouts[pos].setColorMode(2)
    }

    /**
     * Rebuilds everything derived from date and weekBegin. Init, the arrows, setTime and
     * setWeekBegin all call it, so the grid matches date after each of them.
     */
    private fun updateCalendar() {
        // The header must follow the same start day that is passed to getWeekdayIndex below, or
        // the column labels won't match the day numbers.
        if (weekBegin == Calendar.SUNDAY) {
            findViewById<TextView>(R.id.week_1).text = resources.getString(R.string.sun)
            findViewById<TextView>(R.id.week_2).text = resources.getString(R.string.mon)
            findViewById<TextView>(R.id.week_3).text = resources.getString(R.string.tue)
            findViewById<TextView>(R.id.week_4).text = resources.getString(R.string.wed)
            findViewById<TextView>(R.id.week_5).text = resources.getString(R.string.thu)
            findViewById<TextView>(R.id.week_6).text = resources.getString(R.string.fri)
            findViewById<TextView>(R.id.week_7).text = resources.getString(R.string.sat)
        } else {
            findViewById<TextView>(R.id.week_1).text = resources.getString(R.string.mon)
            findViewById<TextView>(R.id.week_2).text = resources.getString(R.string.tue)
            findViewById<TextView>(R.id.week_3).text = resources.getString(R.string.wed)
            findViewById<TextView>(R.id.week_4).text = resources.getString(R.string.thu)
            findViewById<TextView>(R.id.week_5).text = resources.getString(R.string.fri)
            findViewById<TextView>(R.id.week_6).text = resources.getString(R.string.sat)
            findViewById<TextView>(R.id.week_7).text = resources.getString(R.string.sun)
        }
        findViewById<TextView>(R.id.year_month).text = formatYearMonth(date)
        // Colors are reset before today and the selected day are marked, so a cell highlighted for
        // the previous month doesn't keep its mode.
        resetDayColors()

        findViewById<TextView>(R.id.time_text).text = formatTime(date)

        // Today is read again on every rebuild, so moving back to the current month marks the
        // current date.
        val today = Date()
        val calendarToday = Calendar.getInstance()
        calendarToday.time = today
        val calendarSelected = Calendar.getInstance()
        calendarSelected.time = date
        // Today is only highlighted when the shown month is the current one
        val isShowToday = calendarToday.get(Calendar.YEAR) == calendarSelected.get(Calendar.YEAR)
                && calendarToday.get(Calendar.MONTH) == calendarSelected.get(Calendar.MONTH)

        val todayDay = getDayOfMonth(today)
        val year = getYear(date)
        val month = getMonth(date)
        val day = getDayOfMonth(date)
        val monthStart = getMonthStart(0, date)
        // clear() empties all other fields, so getActualMaximum counts the days of this year and
        // month alone: 29 for February 2024 and 28 for February 2023.
        val maxYearDay = Calendar.getInstance()
        maxYearDay.clear()
        maxYearDay[Calendar.YEAR] = year
        maxYearDay[Calendar.MONTH] = month
        val maxDay = maxYearDay.getActualMaximum(Calendar.DAY_OF_MONTH)
        // Number of empty cells before the first day of the month
        val firstDay = getWeekdayIndex(weekBegin, monthStart)
        if (isShowToday) {
            dayLayouts[firstDay + todayDay - 1].setColorMode(8)
        }
        // Cells before day 1 are blanked and lose their click listener, so tapping them leaves
        // date unchanged.
        for (pos in 0 until firstDay) {
            dayTextViews[pos].text = ""
            dayLayouts[pos].setOnClickListener(null)
        }
        // For example, with firstDay 3 and a 30-day month, positions 3 to 32 show 1 to 30, and day
        // d sits at position 3 + d - 1.
        for (pos in firstDay until firstDay + maxDay) {
            val dayNumber = pos - firstDay + 1
            dayTextViews[pos].text = dayNumber.toString()
            // dayNumber and pos are fresh values in each iteration, so each lambda keeps its own
            // cell's numbers.
            dayLayouts[pos].setOnClickListener { onDayClicked(dayNumber, isShowToday, firstDay, todayDay, pos) }
            if (dayNumber == day) {
                dayTextViews[pos].setColorMode(0)
                dayLayouts[pos].setColorMode(2)
            }
        }
        // Trailing cells after the last day are blanked and made unclickable in the same way.
        for (pos in firstDay + maxDay until dayTextViews.size) {
            dayTextViews[pos].text = ""
            dayLayouts[pos].setOnClickListener(null)
        }
        // The sixth row is only needed when the month spills past five weeks
        if (firstDay + maxDay > 35) {
            // A 31-day month with firstDay 6 fills 6 + 31 = 37 cells, so row six is shown. That is
            // also the largest case, and it still fits in the 42 cells.
            findViewById<View>(R.id.line_6).visibility = VISIBLE
        } else {
            findViewById<View>(R.id.line_6).visibility = GONE
        }
    }

    /**
     * Init calls this during construction, so an override must not depend on fields of the
     * subclass.
     */
    open fun getLayoutId(): Int {
        return layoutId
    }

    fun setListener(listener: OnDateSelectListener) {
        this.listener = listener
    }

    fun setTime(time: Date) {
        // A copy is stored, so this view's later edits to day, hour or minute don't reach the
        // caller's object.
        date = Date(time.time)
        // The wheels move to the new hour and minute; positions equal values, as in init.
        findViewById<NumberPickerView>(R.id.hour_picker).selectPosition(date.hours)
        findViewById<NumberPickerView>(R.id.minute_picker).selectPosition(date.minutes)
        updateCalendar()
    }

    /**
     * Any value other than Calendar.SUNDAY gives a Monday-first header. The value is also passed
     * to getWeekdayIndex, and the grid is rebuilt at once.
     */
    fun setWeekBegin(week: Int) {
        weekBegin = week
        updateCalendar()
    }

    /**
     * The caller supplies this through setListener. onConfirm receives the current date, and
     * onCancel receives nothing.
     */
    interface OnDateSelectListener {
        fun onConfirm(date: Date)

        fun onCancel()
    }

    /**
     * The position is an index into the adapter's list, which equals the value for both wheels.
     */
    private interface OnValueSelectListener {
        fun onValueSelected(position: Int)
    }

    /**
     * Feeds one wheel from a list of numbers and reports taps back by position. The data is
     * read-only here, and each item is located through its R.id.date text.
     */
    private class NumberPickerAdapter(private val data: List<Int>, private val listener: OnValueSelectListener) :
            PickerAdapter {
        override fun createView(parent: ViewGroup): View =
                ViewInflater.inflate(parent, R.layout.layout_calendar_number_picker, false)

        override fun bindView(position: Int, view: View) {
            val dateText: ThemeTextView = view.findViewById(R.id.date)
            val value = data[position]
            // Single digits are padded to two characters, so 7 shows as "07" and 12 as "12".
            dateText.text = if (value < 10) "0$value" else "$value"
            dateText.setColorMode(5)
        }

        override fun getItemCount(): Int = data.size

        /**
         * Colors the tapped item with mode 2 and then reports its position. bindView and
         * recycleView put mode 5 back when a view is reused.
         */
        override fun onItemClick(position: Int, view: View) {
            val dateText: ThemeTextView = view.findViewById(R.id.date)
            dateText.setColorMode(2)
            listener.onValueSelected(position)
        }

        override fun recycleView(view: View) {
            val dateText: ThemeTextView = view.findViewById(R.id.date)
            dateText.setColorMode(5)
        }
    }
}
