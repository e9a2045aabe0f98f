package com.caldazo.todo.ui.home

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.caldazo.money.task.todo.list.meow.R
import com.caldazo.todo.config.Config
import com.caldazo.todo.ui.base.BaseActivity
import com.caldazo.todo.ui.calendar.MonthPagerAdapter
import com.caldazo.todo.ui.calendar.WeekPagerAdapter
import com.caldazo.todo.ui.setting.vm.SettingViewModel
import com.caldazo.walkr.util.PrefsUtils

/** The start: the week calendar above the month calendar, each opened at the current week and month. */
class HomeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        val weekPager = findViewById<ViewPager>(R.id.week_pager)
        weekPager.adapter = WeekPagerAdapter(supportFragmentManager)
        weekPager.setCurrentItem(1024, false)
        val monthPager = findViewById<ViewPager>(R.id.month_pager)
        monthPager.adapter = MonthPagerAdapter(supportFragmentManager)
        monthPager.setCurrentItem(1024, false)
    }

    /** With the WebDAV auto-backup switch on, leaving the app backs the todos up to the server. */
    override fun onStop() {
        super.onStop()
        if (PrefsUtils.getBoolean("key_web_dav_auto_backup", false) && Config.hasWebDav()) {
            ViewModelProvider(this, factory())[SettingViewModel::class.java].backupResult()
        }
    }

    /** The Google sign-in that DriveUtil starts (request code 1) reports back through HomeViewModel. */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1) {
            val homeViewModel = ViewModelProvider(this, factory())[HomeViewModel::class.java]
            homeViewModel.intentData.value = data
            homeViewModel.notifySignIn(resultCode == RESULT_OK)
        }
    }
}
