package com.caldazo.todo.util

import android.content.Intent
import com.caldazo.money.task.todo.list.meow.R
import com.caldazo.todo.ui.base.BaseActivity
import com.caldazo.todo.ui.common.SuccessResult
import com.caldazo.todo.ui.home.HomeActivity
import com.caldazo.walkr.dialog.CommonDialog
import com.caldazo.walkr.loading.LoadingDialog
import com.jakewharton.processphoenix.ProcessPhoenix

/**
 * Shows the [result] of a Drive backup or restore in its loading dialog, as the WebDAV backup shows its own;
 * after a restore the button restarts the app, so the restored data loads.
 */
class OperationResultRunnable(
    private val activity: BaseActivity,
    private val result: Any,
    private val loading: LoadingDialog,
    private val backup: Boolean
) : Runnable {

    override fun run() {
        val restored = !backup && result is SuccessResult
        loading.setMessage(when {
            backup && result is SuccessResult -> R.string.setting_backup_done
            backup -> R.string.setting_backup_failed
            restored -> R.string.setting_restore_done
            else -> R.string.setting_restore_failed
        })
        loading.setPositiveText(if (restored) R.string.setting_restore_reboot_app else R.string.confirm)
        loading.setCancelable(true)
        loading.setPositiveListener(object : CommonDialog.ConfirmDialogListener {
            override fun onPositive() {
                loading.dismiss()
                if (restored) ProcessPhoenix.triggerRebirth(activity, Intent(activity, HomeActivity::class.java))
            }

            override fun onNegative() {}
        })
    }
}
