package com.caldazo.todo.ui.popup

import androidx.fragment.app.FragmentActivity
import com.caldazo.todo.ui.base.BaseActivity
import com.caldazo.todo.util.DriveUtil

/** Once signed in to Google, offers the Drive backup. */
class DriveBackupCallback(private val activity: FragmentActivity) : Runnable {
    override fun run() = DriveUtil.backupDB(activity as BaseActivity, null)
}
