package com.caldazo.walkr.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

// The library's date operations, one function each. A week starts on Sunday when its weekBegin is
// Calendar.SUNDAY and on Monday otherwise; a month starts on its day monthBegin (1 or less: the 1st).

private fun calendarOf(date: Date): Calendar = Calendar.getInstance().also { it.time = date }

private fun add(field: Int, amount: Int, date: Date): Date = calendarOf(date).also { it.add(field, amount) }.time

fun addDays(days: Int, date: Date): Date = add(Calendar.DAY_OF_YEAR, days, date)

fun addMonths(months: Int, date: Date): Date = add(Calendar.MONTH, months, date)

fun addYears(years: Int, date: Date): Date = add(Calendar.YEAR, years, date)

fun startOfDay(date: Date): Date = calendarOf(date).also {
    it.set(Calendar.HOUR_OF_DAY, 0)
    it.set(Calendar.MINUTE, 0)
    it.set(Calendar.SECOND, 0)
    it.set(Calendar.MILLISECOND, 0)
}.time

/** Calendar days from [since] to [date]; negative when [date] comes first. */
fun daysBetween(date: Date, since: Date): Int =
    Math.round((startOfDay(date).time - startOfDay(since).time) / android.text.format.DateUtils.DAY_IN_MILLIS.toDouble()).toInt()

fun getYear(date: Date): Int = calendarOf(date).get(Calendar.YEAR)

/** The month as Calendar.MONTH counts it, 0 for January. */
fun getMonth(date: Date): Int = calendarOf(date).get(Calendar.MONTH)

fun getDayOfMonth(date: Date): Int = calendarOf(date).get(Calendar.DAY_OF_MONTH)

/** Number of days of [date]'s month. */
fun getMonthDays(date: Date): Int = calendarOf(date).getActualMaximum(Calendar.DAY_OF_MONTH)

/** Midnight starting the month that holds [date], for months starting on their day [monthBegin]. */
fun getMonthStart(monthBegin: Int, date: Date): Date {
    val begin = monthBegin.coerceAtLeast(1)
    val calendar = calendarOf(startOfDay(date))
    if (calendar.get(Calendar.DAY_OF_MONTH) < begin) {
        calendar.add(Calendar.MONTH, -1)
    }
    calendar.set(Calendar.DAY_OF_MONTH, 1)
    calendar.add(Calendar.DAY_OF_YEAR, begin - 1)
    return calendar.time
}

/** The last millisecond of the month that holds [date], for months starting on their day [monthBegin]. */
fun getMonthEnd(monthBegin: Int, date: Date): Date = Date(addMonths(1, getMonthStart(monthBegin, date)).time - 1)

/** Place of [date]'s weekday in a week starting as [weekBegin] says: 0 to 6, e.g. the empty cells before a month's first day. */
fun getWeekdayIndex(weekBegin: Int, date: Date): Int {
    val fromSunday = calendarOf(date).get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY
    return if (weekBegin == Calendar.SUNDAY) fromSunday else (fromSunday + 6) % 7
}

/** Midnight starting the week that holds [date]. */
fun weekStart(weekBegin: Int, date: Date): Date = startOfDay(addDays(-getWeekdayIndex(weekBegin, date), date))

/** The last millisecond of the week that holds [date]. */
fun weekEnd(weekBegin: Int, date: Date): Date = Date(addDays(7, weekStart(weekBegin, date)).time - 1)

fun isSameDay(a: Date, b: Date): Boolean = startOfDay(a) == startOfDay(b)

fun isSameMonth(a: Date, b: Date): Boolean = getYear(a) == getYear(b) && getMonth(a) == getMonth(b)

fun formatDate(date: Date, pattern: String): String = SimpleDateFormat(pattern, LocaleUtils.locale).format(date)

fun formatYearMonth(date: Date): String = formatDate(date, "yyyy-MM")

fun formatTime(date: Date): String = formatDate(date, "HH:mm")

/** The day of the month as a calendar cell shows it. */
fun dayText(date: Date): String = getDayOfMonth(date).toString()
