package com.caldazo.todo.ui.setting.vm

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.caldazo.todo.config.Config
import com.caldazo.todo.database.AppDatabase
import com.caldazo.todo.ui.base.BaseViewModel
import com.caldazo.todo.ui.common.SuccessResult
import com.caldazo.todo.util.DriveUtil
import com.caldazo.todo.util.WebDavClient
import com.caldazo.walkr.util.PrefsUtils
import com.google.api.client.http.ByteArrayContent
import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.File
import data.DataSource
import java.io.ByteArrayOutputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.net.URL
import kotlin.concurrent.thread

class SettingViewModel(dataSource: DataSource) : BaseViewModel(dataSource) {

    private val signInState = MutableLiveData<Boolean>()

    /** Stores the WebDAV server of the setup dialog; Config reads it back. */
    fun saveWebDav(address: String, account: String, password: String) {
        PrefsUtils.putString("web_dav_address", address)
        PrefsUtils.putString("web_dav_user_name", account)
        PrefsUtils.putString("web_dav_password", password)
    }

    /** Uploads the database to the saved WebDAV server. */
    fun backupResult(): LiveData<Any> = background { webDav().upload(AppDatabase.NAME, AppDatabase.instance().bytes()) }

    /** Downloads the backup from the saved WebDAV server in place of the database. */
    fun restoreResult(): LiveData<Any> = background { AppDatabase.instance().replaceWith(webDav().download(AppDatabase.NAME)) }

    /** Puts the database into the backup folder on Drive, over the backup made before. */
    fun backup(drive: Drive): LiveData<Any> = background {
        val folderId = DriveUtil.getOrCreateBackupFolderId(drive) ?: throw IOException("no backup folder")
        val content = ByteArrayContent("application/octet-stream", AppDatabase.instance().bytes())
        val fileId = backupFileId(drive, folderId)
        if (fileId == null) {
            drive.files().create(File().setName(AppDatabase.NAME).setParents(listOf(folderId)), content).setFields("id").execute()
        } else {
            drive.files().update(fileId, File(), content).setFields("id").execute()
        }
    }

    /** Brings the backup in the Drive backup folder back in place of the database. */
    fun restore(drive: Drive): LiveData<Any> = background {
        val folderId = DriveUtil.getOrCreateBackupFolderId(drive) ?: throw IOException("no backup folder")
        val fileId = backupFileId(drive, folderId) ?: throw FileNotFoundException(AppDatabase.NAME)
        val bytes = ByteArrayOutputStream()
        drive.files().get(fileId).executeMediaAndDownloadTo(bytes)
        AppDatabase.instance().replaceWith(bytes.toByteArray())
    }

    /** The picture at [url], or null when it can't be loaded. */
    fun loadAvatar(url: String): LiveData<Bitmap?> = MutableLiveData<Bitmap?>().also { avatar ->
        thread {
            avatar.postValue(try {
                URL(url).openStream().use { BitmapFactory.decodeStream(it) }
            } catch (e: IOException) {
                null
            })
        }
    }

    fun getSignInState(): MutableLiveData<Boolean> = signInState

    /** Forgets the signed-in account and its Drive client, so the next Drive backup signs in again. */
    fun onSignOut() {
        DriveUtil.clearDrive()
        DriveUtil.clearAccount()
        DriveUtil.setAvatar(null)
        listOf("key_google_account_name", "key_google_account_email", "key_google_account_avatar").forEach {
            PrefsUtils.putString(it, "")
        }
        signInState.value = false
    }

    private fun webDav() = WebDavClient(
        Config.webDavAddress(), PrefsUtils.getString("web_dav_user_name", ""), PrefsUtils.getString("web_dav_password", "")
    )

    private fun backupFileId(drive: Drive, folderId: String): String? = drive.files().list()
        .setQ("name = '${AppDatabase.NAME}' and '$folderId' in parents and trashed = false")
        .setSpaces("drive")
        .setFields("files(id)")
        .execute().files.firstOrNull()?.id

    /** Runs [work] on a thread of its own; the result is SuccessResult, or the exception the work ended with. */
    private fun background(work: () -> Unit): LiveData<Any> = MutableLiveData<Any>().also { result ->
        thread {
            result.postValue(try {
                work()
                SuccessResult
            } catch (e: Exception) {
                e
            })
        }
    }
}
