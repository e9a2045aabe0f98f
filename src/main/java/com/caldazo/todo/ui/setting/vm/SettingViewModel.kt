package com.caldazo.todo.ui.setting.vm

import com.caldazo.todo.ui.base.BaseViewModel
import com.caldazo.walkr.util.PrefsUtils
import data.DataSource

class SettingViewModel(dataSource: DataSource) : BaseViewModel(dataSource) {

    /** Stores the WebDAV server of the setup dialog; Config reads it back. */
    fun saveWebDav(address: String, account: String, password: String) {
        PrefsUtils.putString("web_dav_address", address)
        PrefsUtils.putString("web_dav_user_name", account)
        PrefsUtils.putString("web_dav_password", password)
    }
}
