package com.caldazo.todo.ui.calendar

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import java.util.Calendar
import java.util.Date

/**
 * WeekPagerAdapter 类继承自 FragmentPagerAdapter 类，主要用于管理多个 BannerWeekFragment 实例。
 *
 * @param fm 传递的 FragmentManager 参数是用于管理 Fragment 的
 * 一个类。Fragment 是 Android 中用于构建可复用 UI 组件的基本单元。
 *
 * @property dates 一个成员变量，他是一个 ArrayList 类型的成员变量，用于存储日期信息。
 */

class WeekPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    val dates = arrayListOf<Date>()

    init {
        val now = Date()
        // Builds 2049 pages, with 1024 weeks on each side; position 1024 holds the current week.
        for (i in -1024 until 1025) {
            val date = if (i == 0) {
                now
            } else {
                val calendar = Calendar.getInstance()
                calendar.time = now
                // Each date is now shifted by whole weeks, and the fragment derives its own week
                // bounds from it.
                calendar.add(Calendar.DAY_OF_YEAR, i * 7)
                calendar.time
            }
            dates.add(date)
        }
    }

    override fun getCount(): Int {
        return dates.size
    }

    override fun getItem(position: Int): Fragment {
        return BannerWeekFragment().apply {
            val bundle = Bundle()
            // BannerWeekFragment reads its date back under this same key.
            bundle.putSerializable("key_date", dates[position])
            this.arguments = bundle
        }
    }
}
