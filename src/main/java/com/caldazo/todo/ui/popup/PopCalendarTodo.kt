package com.caldazo.todo.ui.popup

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView
import com.caldazo.money.task.todo.list.meow.R
import com.caldazo.todo.database.entity.Todo
import com.caldazo.walkr.popup.PopBase
import com.caldazo.walkr.theme.ThemeRectRelativeLayout
import com.caldazo.walkr.theme.ThemeTextView
import com.caldazo.walkr.util.ViewInflater
import com.caldazo.walkr.view.CalendarView
import java.util.Calendar
import java.util.Date

class PopCalendarTodo(context: Context) : PopBase(context) {

    /**
     * Starts as REPEAT_NONE and is overwritten by the setRepeatType call at the end of show(). It
     * is read at confirm time, so the last option tapped wins.
     */
    private var repeatType = Todo.REPEAT_NONE
    /**
     * This and the view fields below are bound in show(). Touching any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var repeatBackground: View
    private lateinit var repeatText: TextView
    private lateinit var repeatNoneBg: ThemeRectRelativeLayout
    private lateinit var repeatNoneText: ThemeTextView
    private lateinit var repeatNoneCheck: View
    private lateinit var repeatDailyBg: ThemeRectRelativeLayout
    private lateinit var repeatDailyText: ThemeTextView
    private lateinit var repeatDailyCheck: View
    private lateinit var repeatWeeklyBg: ThemeRectRelativeLayout
    private lateinit var repeatWeeklyText: ThemeTextView
    private lateinit var repeatWeeklyCheck: View
    private lateinit var repeatMonthlyBg: ThemeRectRelativeLayout
    private lateinit var repeatMonthlyText: ThemeTextView
    private lateinit var repeatMonthlyCheck: View
    private lateinit var repeatYearlyBg: ThemeRectRelativeLayout
    private lateinit var repeatYearlyText: ThemeTextView
    private lateinit var repeatYearlyCheck: View

    override fun getPopupMarginTop() = ViewInflater.dpToPx(context, 22f)
    override fun getLayoutId() = R.layout.pop_todo_date

    override fun getPopHeight(): Int =
        ViewInflater.dpToPx(context, 308f)

    /**
     * The date parameter is nullable. The calendar confirm path always passes a non-null date.
     */
    interface OnDatePickedListener {
        fun onDatePicked(repeatType: Int, calendar: Date?)
    }

    /**
     * First resets all five rows to modes 1 and 5 with their checks hidden. Then it highlights
     * only the matching row with modes 2 and 0, so at most one row looks selected.
     */
    private fun setRepeatType(repeatType: Int) {
        this.repeatType = repeatType

        repeatNoneBg.setColorMode(1)
        repeatNoneText.setColorMode(5)
        repeatNoneCheck.visibility = View.GONE

        repeatDailyBg.setColorMode(1)
        repeatDailyText.setColorMode(5)
        repeatDailyCheck.visibility = View.GONE

        repeatWeeklyBg.setColorMode(1)
        repeatWeeklyText.setColorMode(5)
        repeatWeeklyCheck.visibility = View.GONE

        repeatMonthlyBg.setColorMode(1)
        repeatMonthlyText.setColorMode(5)
        repeatMonthlyCheck.visibility = View.GONE

        repeatYearlyBg.setColorMode(1)
        repeatYearlyText.setColorMode(5)
        repeatYearlyCheck.visibility = View.GONE

        // A value matching none of the five constants leaves every row unselected and keeps
        // repeatText's previous text.
        when (this.repeatType) {
            Todo.REPEAT_NONE -> {
                repeatNoneBg.setColorMode(2)
                repeatNoneText.setColorMode(0)
                repeatNoneCheck.visibility = View.VISIBLE
                repeatText.text = context.getString(R.string.repeat_set)
            }
            Todo.REPEAT_DAY -> {
                repeatDailyBg.setColorMode(2)
                repeatDailyText.setColorMode(0)
                repeatDailyCheck.visibility = View.VISIBLE
                repeatText.text = context.getString(R.string.common_daily)
            }
            Todo.REPEAT_WEEK -> {
                repeatWeeklyBg.setColorMode(2)
                repeatWeeklyText.setColorMode(0)
                repeatWeeklyCheck.visibility = View.VISIBLE
                repeatText.text = context.getString(R.string.common_weekly)
            }
            Todo.REPEAT_MONTH -> {
                repeatMonthlyBg.setColorMode(2)
                repeatMonthlyText.setColorMode(0)
                repeatMonthlyCheck.visibility = View.VISIBLE
                repeatText.text = context.getString(R.string.common_monthly)
            }
            Todo.REPEAT_YEAR -> {
                repeatYearlyBg.setColorMode(2)
                repeatYearlyText.setColorMode(0)
                repeatYearlyCheck.visibility = View.VISIBLE
                repeatText.text = context.getString(R.string.common_yearly)
            }
        }

        // Hides the repeat panel 300 ms after any choice. This also runs for the initial call from
        // show(), so the panel ends up hidden after opening.
        repeatNoneBg.postDelayed({
            repeatBackground.visibility = View.GONE
        }, 300)
    }

    /**
     * Views are looked up only after showAt. Every lateinit field is set before setRepeatType runs
     * at the end.
     */
    fun show(activity: Activity, anchorView: View, calendarTime: Date?, repeatType: Int, onDatePickedListener: OnDatePickedListener) {
        showAt(activity, anchorView)

        repeatBackground = findViewById(R.id.repeat_background)
        repeatText = findViewById(R.id.repeat_text)

        repeatNoneBg = findViewById(R.id.repeat_none_bg)
        repeatNoneText = findViewById(R.id.repeat_none_text)
        repeatNoneCheck = findViewById(R.id.repeat_none_check)
        repeatDailyBg = findViewById(R.id.repeat_daily_bg)
        repeatDailyText = findViewById(R.id.repeat_daily_text)
        repeatDailyCheck = findViewById(R.id.repeat_daily_check)
        repeatWeeklyBg = findViewById(R.id.repeat_weekly_bg)
        repeatWeeklyText = findViewById(R.id.repeat_weekly_text)
        repeatWeeklyCheck = findViewById(R.id.repeat_weekly_check)
        repeatMonthlyBg = findViewById(R.id.repeat_monthly_bg)
        repeatMonthlyText = findViewById(R.id.repeat_monthly_text)
        repeatMonthlyCheck = findViewById(R.id.repeat_monthly_check)
        repeatYearlyBg = findViewById(R.id.repeat_yearly_bg)
        repeatYearlyText = findViewById(R.id.repeat_yearly_text)
        repeatYearlyCheck = findViewById(R.id.repeat_yearly_check)

        val calendarView = findViewById<CalendarView>(R.id.calendar_view)
        if (calendarTime != null) {
            calendarView.setTime(calendarTime)
        } else {
            // With no date given, the current time is used with minutes, seconds and milliseconds
            // zeroed. For example, 14:37:12.500 becomes 14:00:00.000.
            val time = Date()
            val calendar = Calendar.getInstance()
            calendar.setTime(time)
            calendar[Calendar.MINUTE] = 0
            calendar[Calendar.SECOND] = 0
            calendar[Calendar.MILLISECOND] = 0
            calendarView.setTime(calendar.time)
        }
        // Confirming a date reports whatever repeatType holds at that moment, not the value passed
        // to show().
        calendarView.setListener(CalendarDateListener(onDatePickedListener, this))

        val buttonClear = findViewById<View>(R.id.button_clear)
        buttonClear.setOnClickListener(ClearDateListener(onDatePickedListener, this))

        // Tapping the repeat row reveals the panel. Choosing an option hides it again through
        // setRepeatType.
        findViewById<View>(R.id.repeat_bg).setOnClickListener {
            repeatBackground.visibility = View.VISIBLE
        }
        repeatBackground.setOnClickListener(RepeatBackgroundHideListener())
        repeatNoneBg.setOnClickListener { setRepeatType(Todo.REPEAT_NONE) }
        repeatDailyBg.setOnClickListener { setRepeatType(Todo.REPEAT_DAY) }
        repeatWeeklyBg.setOnClickListener { setRepeatType(Todo.REPEAT_WEEK) }
        repeatMonthlyBg.setOnClickListener { setRepeatType(Todo.REPEAT_MONTH) }
        repeatYearlyBg.setOnClickListener { setRepeatType(Todo.REPEAT_YEAR) }
        // Applies the incoming repeat type to both the stored field and the row highlighting.
        setRepeatType(repeatType)
    }

    /**
     * A nested class holding the popup, through which it reads the private repeatType. onConfirm
     * reports the repeat type and date and then dismisses. onCancel only dismisses and never calls
     * the listener.
     */
    class CalendarDateListener(
        private val pickedListener: OnDatePickedListener,
        private val popup: PopCalendarTodo
    ) : CalendarView.OnDateSelectListener {
        override fun onConfirm(date: Date) {
            pickedListener.onDatePicked(popup.repeatType, date)
            popup.dismiss()
        }

        override fun onCancel() {
            popup.dismiss()
        }
    }
}
