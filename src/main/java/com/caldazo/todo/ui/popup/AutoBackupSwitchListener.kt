package com.caldazo.todo.ui.popup

import android.view.View
import android.widget.CompoundButton
import com.caldazo.todo.config.Config
import com.caldazo.todo.ui.base.BaseActivity
import com.caldazo.todo.ui.setting.presenter.SettingWebDavPresenter
import com.caldazo.walkr.util.PrefsUtils

/** Stores the auto-backup switch; it only turns on once a WebDAV server is set up, else the setup tip shows. */
class AutoBackupSwitchListener(
    private val presenter: SettingWebDavPresenter,
    private val activity: BaseActivity
) : View.OnClickListener {

    override fun onClick(view: View) {
        val switch = view as CompoundButton
        if (switch.isChecked && !Config.hasWebDav()) {
            switch.isChecked = false
            presenter.showSetupTipDialog(activity)
        }
        PrefsUtils.putBoolean("key_web_dav_auto_backup", switch.isChecked)
    }
}
