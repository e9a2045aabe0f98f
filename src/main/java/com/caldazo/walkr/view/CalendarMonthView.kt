/*
 * Month-and-year picker that inflates twelve month tiles, two year arrows and confirm and cancel
 * buttons, and keeps one selected Date that is handed to a listener on confirm. The year arrows
 * move that date by a year and repaint; tapping a tile moves it to the configured start day of
 * that month. refreshMonthColors first resets every tile and marks today's tile when the current
 * year is shown, and updateView and selectMonth then paint the selected tile over it, so that
 * reset must run first.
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
import com.caldazo.walkr.util.addDays
import com.caldazo.walkr.util.formatDate
import com.caldazo.walkr.util.getDayOfMonth
import com.caldazo.walkr.util.getMonth
import com.caldazo.walkr.util.getYear
import java.util.Calendar
import java.util.Date

@SuppressLint("SetTextI18n")
class CalendarMonthView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) :
    RelativeLayout(context, attributeSet, defStyleAttr) {
    /**
     * Filled in layout order month_1 to month_12, so both lists hold twelve entries and their
     * indexes match the value getMonth returns, which must lie within 0..11.
     */
    private val monthTextViewList = ArrayList<ThemeTextView>()
    private val monthLayoutList = ArrayList<ThemeRectRelativeLayout>()

    private var date = Date()
    /**
     * Day of month on which a selectable period begins; 1 keeps plain calendar months. Setting it
     * does not repaint: it takes effect on the next setTime, year arrow or tile tap.
     */
    var monthBegin = 1
    /**
     * Optional; while it is null, confirm and cancel do nothing.
     */
    private var listener: CalendarView.OnDateSelectListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_calendar_month, this, true)

        monthTextViewList.add(findViewById(R.id.month_1_text))
        monthTextViewList.add(findViewById(R.id.month_2_text))
        monthTextViewList.add(findViewById(R.id.month_3_text))
        monthTextViewList.add(findViewById(R.id.month_4_text))
        monthTextViewList.add(findViewById(R.id.month_5_text))
        monthTextViewList.add(findViewById(R.id.month_6_text))
        monthTextViewList.add(findViewById(R.id.month_7_text))
        monthTextViewList.add(findViewById(R.id.month_8_text))
        monthTextViewList.add(findViewById(R.id.month_9_text))
        monthTextViewList.add(findViewById(R.id.month_10_text))
        monthTextViewList.add(findViewById(R.id.month_11_text))
        monthTextViewList.add(findViewById(R.id.month_12_text))

        monthLayoutList.add(findViewById(R.id.month_1))
        monthLayoutList.add(findViewById(R.id.month_2))
        monthLayoutList.add(findViewById(R.id.month_3))
        monthLayoutList.add(findViewById(R.id.month_4))
        monthLayoutList.add(findViewById(R.id.month_5))
        monthLayoutList.add(findViewById(R.id.month_6))
        monthLayoutList.add(findViewById(R.id.month_7))
        monthLayoutList.add(findViewById(R.id.month_8))
        monthLayoutList.add(findViewById(R.id.month_9))
        monthLayoutList.add(findViewById(R.id.month_10))
        monthLayoutList.add(findViewById(R.id.month_11))
        monthLayoutList.add(findViewById(R.id.month_12))

        // These handlers only move or report the shared date; none of them reads the tiles.
        findViewById<View>(R.id.year_left).setOnClickListener { previousYear() }
        findViewById<View>(R.id.year_right).setOnClickListener { nextYear() }
        findViewById<View>(R.id.button_confirm).setOnClickListener { confirm() }
        findViewById<View>(R.id.button_cancel).setOnClickListener { cancel() }

        // The first paint uses the construction time as the selection until setTime is called.
        updateView()
    }

    fun setListener(listener: CalendarView.OnDateSelectListener) {
        this.listener = listener
    }

    private fun refreshMonthColors() {
        // Today's tile is marked whenever the current year is shown, whichever month is picked
        val isCurrentYear = getYear(Date()) == getYear(date)
        val today = Date()
        // before the configured month start day, the current period still belongs to the previous month
        val shiftBack = monthBegin > 1 && monthBegin > getDayOfMonth(today)
        val currentIndex = getMonth(if (shiftBack) addDays(-1, today) else today)
        monthTextViewList.forEach { it.setColorMode(5) }
        monthLayoutList.forEach { it.setColorMode(1) }
        if (isCurrentYear) {
            monthLayoutList[currentIndex].setColorMode(8)
        }
    }

    /**
     * Calendar.add keeps month and day where it can and clamps otherwise, so Feb 29, 2024 becomes
     * Feb 28, 2023.
     */
    private fun previousYear() {
        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar.add(Calendar.YEAR, -1)
        date = calendar.time
        updateView()
    }

    private fun nextYear() {
        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar.add(Calendar.YEAR, 1)
        date = calendar.time
        updateView()
    }

    private fun confirm() {
        listener?.onConfirm(date)
    }

    private fun cancel() {
        listener?.onCancel()
    }

    /**
     * Rebinds every tile's click handler on each call and then paints the tile of the selected
     * period over the reset colors.
     */
    private fun updateView() {
        refreshMonthColors()
        val yearText = findViewById<TextView>(R.id.year)
        yearText.text = formatDate(date, "yyyy")
        val shiftBack = monthBegin > 1 && monthBegin > getDayOfMonth(date)
        val currentIndex = getMonth(if (shiftBack) addDays(-1, date) else date)
        for (i in 0..11) {
            // Each lambda captures its own i, so tile 0 selects index 0, tile 11 selects index 11.
            monthLayoutList[i].setOnClickListener { selectMonth(i) }
            if (i == currentIndex) {
                monthTextViewList[i].setColorMode(0)
                monthLayoutList[i].setColorMode(2)
            }
        }
    }

    fun setTime(time: Date) {
        // Copies the caller's Date, because selectMonth changes the stored object in place through
        // its setters.
        date = Date(time.time)
        updateView()
    }

    private fun selectMonth(index: Int) {
        // reset the day first so that short months do not roll over into the next one
        date.date = 1
        // With a selection of Jan 31, tapping index 1 gives Feb 1 here instead of rolling past Feb
        // 28 into March.
        date.month = index
        val yearCalendar = Calendar.getInstance()
        yearCalendar.time = date
        val year = yearCalendar.get(Calendar.YEAR)

        val monthCalendar = Calendar.getInstance()
        monthCalendar.time = date
        val month = monthCalendar.get(Calendar.MONTH)

        val beginCalendar = Calendar.getInstance()
        // clear() zeroes every field, so the result is midnight on day 1 of the chosen year and
        // month.
        beginCalendar.clear()
        beginCalendar.set(Calendar.YEAR, year)
        beginCalendar.set(Calendar.MONTH, month)
        var time = beginCalendar.time
        // move to the configured start day of the month
        if (monthBegin > 1) {
            val shiftCalendar = Calendar.getInstance()
            shiftCalendar.time = time
            // With monthBegin 15, this adds 14 days and lands on the 15th of the chosen month.
            shiftCalendar.add(Calendar.DAY_OF_YEAR, monthBegin - 1)
            time = shiftCalendar.time
        }
        date = time
        // Unlike updateView, this leaves the year text and the click handlers as they are, since a
        // tap never changes the year.
        refreshMonthColors()
        monthTextViewList[index].setColorMode(0)
        monthLayoutList[index].setColorMode(2)
    }

}
