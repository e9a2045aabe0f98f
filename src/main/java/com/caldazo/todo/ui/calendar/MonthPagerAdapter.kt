package com.caldazo.todo.ui.calendar

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import java.util.Calendar
import java.util.Date

/**
 * MonthPagerAdapter 类继承自 FragmentPagerAdapter 类，主要用于管理多个 BannerMonthFragment 实例。
 *
 * @param fm 传递的 FragmentManager 参数是用于管理 Fragment 的
 * 一个类。Fragment 是 Android 中用于构建可复用 UI 组件的基本单元。
 *
 * @property dates 一个成员变量，他是一个 ArrayList 类型的成员变量，用于存储日期信息。
 */

class MonthPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    val dates = arrayListOf<Date>()

    init {
        val now = Date()
        // Builds 2048 pages, from 1024 months before to 1023 after the current one; position 1024
        // holds the current month.
        for (i in -1024 until 1024) {
            val date = if (i == 0) {
                now
            } else {
                val calendar = Calendar.getInstance()
                calendar.time = now
                // The time of day is kept, and Calendar clamps the day, so 31 January plus one
                // month gives the last day of February.
                calendar.add(Calendar.MONTH, i)
                calendar.time
            }
            dates.add(date)
        }
    }

    override fun getCount(): Int {
        return dates.size
    }

    override fun getItem(position: Int): Fragment {
        return BannerMonthFragment().apply {
            val bundle = Bundle()
            bundle.putSerializable("key_date", dates[position])
            this.arguments = bundle
        }
    }
}
