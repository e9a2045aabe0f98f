package com.caldazo.todo.ui.calendar.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.caldazo.todo.ui.base.BaseViewModel
import com.caldazo.todo.ui.calendar.BannerWeekFragment
import data.DataSource
import java.util.Date

/** The calendar's selected day, shared by the week pages of one screen. */
class CalendarViewModel(dataSource: DataSource) : BaseViewModel(dataSource) {

    private val selectedDate = MutableLiveData(Date())

    /** Starts in the date-selection mode. */
    private val calendarMode = MutableLiveData(BannerWeekFragment.MODE_DEFAULT)

    fun selectedDate(): MutableLiveData<Date> = selectedDate

    fun calendarMode(): LiveData<Int> = calendarMode
}
