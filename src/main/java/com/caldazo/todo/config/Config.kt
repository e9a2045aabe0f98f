package com.caldazo.todo.config

import com.caldazo.walkr.util.PrefsUtils
import com.google.api.services.drive.Drive
import java.util.Calendar

/**
 * The app's settings, read from preferences under the keys their writers use (the WebDAV ones are
 * written by SettingViewModel.saveWebDav, the account ones by DriveUtil at sign-in).
 */
object Config {

    /** A Calendar day constant; the calendar treats anything but Calendar.SUNDAY as a Monday start. */
    fun firstDayOfWeek(): Int = PrefsUtils.getInt("key_first_day_of_week", Calendar.SUNDAY)

    /** The day of the month on which a calendar month starts. */
    fun monthStartDay(): Int = PrefsUtils.getInt("key_month_start_day", 1)

    /** A language code of the language pickers; "system_language" follows the device. */
    fun language(): String = PrefsUtils.getString("key_language", "system_language")

    /** True once an address, an account and a password have been saved. */
    fun hasWebDav(): Boolean = webDavAddress().isNotEmpty() &&
        PrefsUtils.getString("web_dav_user_name", "").isNotEmpty() &&
        PrefsUtils.getString("web_dav_password", "").isNotEmpty()

    fun webDavAddress(): String = PrefsUtils.getString("web_dav_address", "")

    fun getAccountName(): String = PrefsUtils.getString("key_google_account_name", "")

    fun getAccountEmail(): String = PrefsUtils.getString("key_google_account_email", "")

    /** Root URL of the Drive service the backup talks to: Drive's own, unless set to another (a test's server). */
    fun driveRootUrl(): String = PrefsUtils.getString("key_drive_root_url", Drive.DEFAULT_ROOT_URL)

    /** The photo URL of the signed-in account; empty when it has none. */
    fun getAccountAvatar(): String = PrefsUtils.getString("key_google_account_avatar", "")
}
