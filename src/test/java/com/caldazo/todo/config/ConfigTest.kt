package com.caldazo.todo.config

import com.caldazo.todo.database.AppDatabase
import com.caldazo.todo.ui.common.ViewModelFactory
import com.caldazo.todo.ui.setting.vm.SettingViewModel
import com.caldazo.walkr.util.PrefsUtils
import datasource.LocalDataSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConfigTest {

    @Test
    fun readsTheWebDavSetupAndTheSignedInAccountWhereTheyAreWritten() {
        assertFalse(Config.hasWebDav())
        ViewModelFactory(LocalDataSource(AppDatabase.instance())).create(SettingViewModel::class.java)
            .saveWebDav("http://127.0.0.1:8080/dav/", "meow", "secret")
        assertTrue(Config.hasWebDav())
        assertEquals("http://127.0.0.1:8080/dav/", Config.webDavAddress())
        // SettingWebDavPresenter fills its form from these keys
        assertEquals("meow", PrefsUtils.getString("web_dav_user_name", ""))
        assertEquals("secret", PrefsUtils.getString("web_dav_password", ""))

        // as DriveUtil stores a signed-in account
        PrefsUtils.putString("key_google_account_name", "Ann")
        PrefsUtils.putString("key_google_account_email", "ann@example.com")
        PrefsUtils.putString("key_google_account_avatar", "http://127.0.0.1/a.png")
        assertEquals("Ann", Config.getAccountName())
        assertEquals("ann@example.com", Config.getAccountEmail())
        assertEquals("http://127.0.0.1/a.png", Config.getAccountAvatar())
    }
}
