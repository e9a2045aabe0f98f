/*
 * Keeps one process-wide Google Drive session and runs the sign-in, account, backup and restore
 * dialogs around it. A successful sign-in goes through saveSignedInAccount. That method stores the
 * account, copies its name, email and photo URL into preferences, builds a Drive client from an
 * OAuth credential and sets the activity's SettingViewModel sign-in state to true. backupDB and
 * restoreDB then pass that client to SettingViewModel and show the outcome three seconds after a
 * result arrives. The drive, account and avatar fields are shared by every method, so backup and
 * restore depend on saveSignedInAccount having set drive first.
 */
package com.caldazo.todo.util

import android.content.Intent
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.caldazo.money.task.todo.list.meow.R
import com.caldazo.todo.config.Config
import com.caldazo.todo.ui.base.BaseActivity
import com.caldazo.todo.ui.home.HomeViewModel
import com.caldazo.todo.ui.setting.BackupObserver
import com.caldazo.todo.ui.setting.vm.SettingViewModel
import com.caldazo.walkr.util.PrefsUtils
import com.caldazo.walkr.view.RoundImageView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.Scope
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.internal.ApiExceptionUtil
import com.google.android.gms.tasks.Tasks
import com.google.api.client.extensions.android.http.AndroidHttp
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.DriveScopes
import com.google.api.services.drive.model.File
import com.google.api.services.drive.model.FileList
import com.caldazo.walkr.dialog.CommonDialog
import com.caldazo.walkr.loading.LoadingDialog

object DriveUtil {
    /**
     * Set only by saveSignedInAccount and cleared by clearDrive. backupDB and restoreDB
     * dereference it with !!, so they throw if their confirm button is pressed while it is null.
     */
    private var drive: Drive? = null
    /**
     * A non-null value counts as signed in: requestSignIn then runs its callback straight away,
     * and saveSignedInAccount ignores an account with the same id.
     */
    private var account: GoogleSignInAccount? = null
    /**
     * Cached photo shared by the account, backup and restore dialogs, so the image is loaded from
     * its URL only while this is still null.
     */
    private  var avatar:Bitmap? = null

    fun setAvatar(avatar: Bitmap?) {
        DriveUtil.avatar = avatar
    }

    fun getAvatar():Bitmap? {
        return avatar
    }

    fun getDrive(): Drive? {
        return drive
    }

    /**
     * Clears only the client; account stays set, so a later requestSignIn runs its callback
     * without rebuilding drive.
     */
    fun clearDrive() {
        this.drive = null
    }

    fun clearAccount() {
        this.account = null
    }

    fun saveSignedInAccount(activity: BaseActivity, signedInAccount: GoogleSignInAccount) {
        // Returning early for the same id keeps the current Drive client and skips the preference
        // writes and the sign-in state update. A different id replaces all of them.
        if (account != null && account?.id == signedInAccount.id)
            return

        account = signedInAccount

        // Each preference is written only when its value is non-null, so a missing name, email or
        // photo leaves the earlier stored value in place.
        signedInAccount.displayName?.let { value ->
            PrefsUtils.putString("key_google_account_name", value)
        }
        signedInAccount.email?.let { value ->
            PrefsUtils.putString("key_google_account_email", value)
        }
        signedInAccount.photoUrl?.let { value ->
            PrefsUtils.putString("key_google_account_avatar", value.toString())
        }

        // The credential asks for the drive-file scope, the same scope requested when sign-in
        // starts in requestSignIn.
        val scopes = setOf<String>(DriveScopes.DRIVE_FILE)
        val credential = GoogleAccountCredential.usingOAuth2(activity, scopes)
        // account was assigned a few lines above, so this !! cannot fail here; requests are
        // authorised as that Android account.
        credential.selectedAccount = account!!.account
        drive = Drive.Builder(
            AndroidHttp.newCompatibleTransport(),
            GsonFactory(),
            credential
        ).setApplicationName("Money Manager").setRootUrl(Config.driveRootUrl()).build()

        // The ViewModel is scoped to the activity, so any observer of the sign-in state within
        // that activity sees it become true.
        val settingViewModel = ViewModelProvider(activity, activity.factory()).get(SettingViewModel::class.java)
        settingViewModel.getSignInState().value = true
    }

    /**
     * Calls callback once an account is available, either at once or after a successful sign-in;
     * failures show a retry dialog and never call it.
     */
    fun requestSignIn(activity: BaseActivity, callback: Runnable) {
        if (account != null) {
            callback.run()
            return
        }
        // Without Play Services the sign-in client cannot run, so only a close-only warning
        // appears and callback is never run.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) != ConnectionResult.SUCCESS) {
            val confirmDialog = CommonDialog(activity, false)
            confirmDialog.setPositiveText(R.string.close)
            confirmDialog.setContentText(
                activity.getString(R.string.setting_google_drive_sign_no_service)
            )
            confirmDialog.setTitleRes(R.string.warning)
            confirmDialog.setListener(object : CommonDialog.ConfirmDialogListener {
                override fun onNegative() {
                    confirmDialog.dismiss()
                }

                override fun onPositive() {
                    confirmDialog.dismiss()
                }
            })
            confirmDialog.show()
            return
        }

        val homeViewModel = ViewModelProvider(activity, activity.factory()).get(HomeViewModel::class.java)
        // Replaces any earlier listener on the shared HomeViewModel. On success it reads the
        // returned Intent from intentData, which must already be set or the !! throws.
        homeViewModel.listener = HomeViewModel.SignInListener { success ->
            if (success) {
                // 从登录返回的 Intent 中解析账号
                val intent: Intent = homeViewModel.intentData.value!!
                val status = intent.getParcelableExtra<Status>("googleSignInStatus")
                val signedInAccount = intent.getParcelableExtra<GoogleSignInAccount>("googleSignInAccount")
                // Rebuilds the sign-in result from the Intent extras. No account gives a failure
                // carrying the returned status, or RESULT_INTERNAL_ERROR when no status came back
                // either.
                val signInResult = if (signedInAccount == null)
                    GoogleSignInResult(null, status ?: Status.RESULT_INTERNAL_ERROR)
                else
                    GoogleSignInResult(signedInAccount, Status.RESULT_SUCCESS)
                val resultAccount = signInResult.signInAccount
                // Wrapping the outcome in an already finished Task sends both success and failure
                // through the listeners below, with the failure as an exception built from the
                // status.
                val resultTask = if (signInResult.status.isSuccess && resultAccount != null)
                    Tasks.forResult(resultAccount)
                else
                    Tasks.forException<GoogleSignInAccount>(ApiExceptionUtil.fromStatus(signInResult.status))
                // The account is saved before callback runs, so the callback can rely on
                // getDrive() returning the new client.
                resultTask.addOnSuccessListener { saveSignedInAccount(activity, it); callback.run() }
                    .addOnFailureListener {
                        // Retry calls requestSignIn again; account is still null here, so a fresh
                        // sign-in activity is launched.
                        val confirmDialog = CommonDialog(activity,  true)
                        confirmDialog.setNegativeText(R.string.cancel)
                        confirmDialog.setPositiveText(R.string.retry)
                        confirmDialog.setContentText(
                            activity.getString(R.string.setting_google_drive_sign_failed)
                        )
                        confirmDialog.setTitleRes(R.string.warning)
                        confirmDialog.setListener(object : CommonDialog.ConfirmDialogListener {
                            override fun onPositive() {
                                requestSignIn(activity, callback)
                                confirmDialog.dismiss()
                            }

                            override fun onNegative() {
                                confirmDialog.dismiss()
                            }
                        })
                        confirmDialog.show()
                    }
            } else {
                // A false result from the listener shows the same cancel/retry dialog as a failed
                // Task.
                val confirmDialog = CommonDialog(activity, true)
                confirmDialog.setNegativeText(R.string.cancel)
                confirmDialog.setPositiveText(R.string.retry)
                confirmDialog.setContentText(activity.getString(R.string.setting_google_drive_sign_failed))
                confirmDialog.setTitleRes(R.string.warning)
                confirmDialog.setListener(object : CommonDialog.ConfirmDialogListener {
                    override fun onPositive() {
                        requestSignIn(activity, callback)
                        confirmDialog.dismiss()
                    }

                    override fun onNegative() {
                        confirmDialog.dismiss()
                    }
                })
                confirmDialog.show()
            }
        }

        // Default sign-in plus email and the drive-file scope; showAccountDialog builds the same
        // options to sign out.
        val signInOptionsBuilder = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        signInOptionsBuilder.requestEmail()
        signInOptionsBuilder.requestScopes(Scope(DriveScopes.DRIVE_FILE))
        val signInOptions = signInOptionsBuilder.build()
        // This method returns right after launching the sign-in screen; the outcome is handled by
        // the listener set above.
        activity.startActivityForResult(GoogleSignIn.getClient(activity, signInOptions).signInIntent, 1)
    }

    /**
     * The sign-out action sits on the negative button; the positive button only closes the dialog.
     */
    fun showAccountDialog(activity: BaseActivity) {
        val settingViewModel = ViewModelProvider(activity, activity.factory()).get(SettingViewModel::class.java)
        val confirmDialog =
            CommonDialog(activity,  R.layout.dialog_google_account ,true, true)
        confirmDialog.setNegativeText(R.string.setting_google_drive_sign_out)
        confirmDialog.setPositiveText(R.string.confirm)
        confirmDialog.setListener(object : CommonDialog.ConfirmDialogListener {
            override fun onPositive() {
                confirmDialog.dismiss()
            }

            override fun onNegative() {
                val signInOptionsBuilder = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                signInOptionsBuilder.requestEmail()
                signInOptionsBuilder.requestScopes(Scope(DriveScopes.DRIVE_FILE))
                val signInOptions = signInOptionsBuilder.build()
                // onSignOut runs when the task completes, whether sign-out succeeded or failed.
                // The dialog is dismissed at once without waiting for it.
                GoogleSignIn.getClient(activity, signInOptions).signOut()
                    .addOnCompleteListener { settingViewModel.onSignOut() }
                confirmDialog.dismiss()
            }
        })
        // Name and email are read through Config, while backupDB and restoreDB read them from the
        // in-memory account.
        confirmDialog.findViewById<TextView>(R.id.name).text  = Config.getAccountName()
        confirmDialog.findViewById<TextView>(R.id.email).text = Config.getAccountEmail()
        // The cached bitmap is used first. Otherwise the photo is loaded only when the stored URL
        // is non-empty, and a null bitmap leaves the view as it is.
        if(avatar != null) {
            confirmDialog.findViewById<RoundImageView>(R.id.avatar).setImageBitmap(avatar)
        } else {
            if(Config.getAccountAvatar().isNotEmpty()) {
            settingViewModel.loadAvatar(Config.getAccountAvatar()).observe(activity, BackupObserver( {
                   if(it != null) {
                       setAvatar(it)
                       confirmDialog.findViewById<RoundImageView>(R.id.avatar)
                           .setImageBitmap(getAvatar())
                   }
            }))
            }
        }
        confirmDialog.show()
    }

    /**
     * Asks for confirmation, then backs up through the Drive client. callback runs when the backup
     * result arrives, not when the dialog closes.
     */
    fun backupDB(activity: BaseActivity, callback: Runnable?) {
        val settingViewModel = ViewModelProvider(activity, activity.factory()).get(SettingViewModel::class.java)
        val confirmDialog =
            CommonDialog(activity,  R.layout.dialog_google_backup ,true, true)
        confirmDialog.setNegativeText(R.string.cancel)
        confirmDialog.setPositiveText(R.string.confirm)
        confirmDialog.setContentText(activity.getString(R.string.setting_backup_dialog_content))
        confirmDialog.setTitleRes(R.string.setting_backup_dialog_title)
        confirmDialog.setListener(object : CommonDialog.ConfirmDialogListener {
            override fun onNegative() {
                confirmDialog.dismiss()
            }

            override fun onPositive() {
                val loadingDialog = LoadingDialog(activity)
                showLoadingDialog(true, loadingDialog )

                // The backup time is saved each time this observer fires, before result is looked
                // at; result!! throws if the observed value is null.
                settingViewModel.backup(drive!!).observe(activity, BackupObserver({ result ->
                    PrefsUtils.putLong("key_google_backup_time", System.currentTimeMillis())
                    val handler = Handler(Looper.getMainLooper())
                    // The result runnable is posted 3000 ms later on the main looper, but callback
                    // runs right away, before the result is shown.
                    handler.postDelayed(OperationResultRunnable(activity, result!!, loadingDialog, true), 3000)
                    callback?.run()
                }))
                confirmDialog.dismiss()
            }
        })
        // Name and email are filled in only while an account is set; otherwise the layout keeps
        // its own text.
        account?.let { signedInAccount ->
            confirmDialog.findViewById<TextView>(R.id.name).text  = signedInAccount.displayName
            confirmDialog.findViewById<TextView>(R.id.email).text = signedInAccount.email
        }
        if(avatar != null) {
            confirmDialog.findViewById<RoundImageView>(R.id.avatar).setImageBitmap(avatar)
        } else {
            // Without a cached avatar the photo is fetched from the account's URL, cached through
            // setAvatar and shown; no account or no URL leaves the view unchanged.
            account?.photoUrl?.let { value ->
                settingViewModel.loadAvatar(value.toString()).observe(activity, BackupObserver(
                    {
                        if(it != null) {
                            setAvatar(it)
                            confirmDialog.findViewById<RoundImageView>(R.id.avatar).setImageBitmap(it)
                        }
                    }))
            }
        }
        confirmDialog.show()
    }

    /**
     * Same dialog layout and flow as backupDB, but it calls restore, saves no backup time and has
     * no callback.
     */
    fun restoreDB(activity: BaseActivity) {
        val settingViewModel = ViewModelProvider(activity, activity.factory()).get(SettingViewModel::class.java)
        val confirmDialog =
            CommonDialog(activity, R.layout.dialog_google_backup, true, true)
        confirmDialog.setNegativeText(R.string.cancel)
        confirmDialog.setPositiveText(R.string.confirm)
        confirmDialog.setContentText(activity.getString(R.string.setting_restore_dialog_content))
        confirmDialog.setTitleRes(R.string.setting_restore_dialog_title)
        confirmDialog.setListener(object : CommonDialog.ConfirmDialogListener {
            override fun onNegative() {
                confirmDialog.dismiss()
            }

            override fun onPositive() {
                val loadingDialog = LoadingDialog(activity)
                // false picks the restore title and message for the loading dialog.
                showLoadingDialog(false, loadingDialog )

                settingViewModel.restore(drive!!).observe(activity, BackupObserver({ result ->
                    val handler = Handler(Looper.getMainLooper())
                    // result!! throws if the observed value is null; false marks the result
                    // runnable as a restore.
                    handler.postDelayed(OperationResultRunnable(activity, result!!, loadingDialog, false), 3000)
                }))
                confirmDialog.dismiss()
            }
        })
        account?.let { signedInAccount ->
            confirmDialog.findViewById<TextView>(R.id.name).text  = signedInAccount.displayName
            confirmDialog.findViewById<TextView>(R.id.email).text = signedInAccount.email
        }
        if(avatar != null) {
            confirmDialog.findViewById<RoundImageView>(R.id.avatar).setImageBitmap(avatar)
        } else {
            account?.photoUrl?.let { value ->
                settingViewModel.loadAvatar(value.toString()).observe(activity, BackupObserver(
                    {
                        if(it != null) {
                            setAvatar(it)
                            confirmDialog.findViewById<RoundImageView>(R.id.avatar).setImageBitmap(it)
                        }
                    }))
            }
        }
        confirmDialog.show()
    }

    /**
     * isBackup only picks the title and message. The dialog is made non-cancelable so it stays up
     * until something else closes it, and backupDB and restoreDB pass the same instance to
     * OperationResultRunnable.
     */
    fun showLoadingDialog(isBackup: Boolean, loadingDialog: LoadingDialog) {
        if (isBackup) {
            loadingDialog.setTitle(R.string.common_backup)
            loadingDialog.setMessage(R.string.setting_backup_loading_content)
        } else {
            loadingDialog.setTitle(R.string.common_restore)
            loadingDialog.setMessage(R.string.setting_restore_loading_content)
        }
        loadingDialog.setCancelable(false)
        loadingDialog.show()
    }

    /**
     * Returns the id of the backup folder, creating it when no folder is found; returns null if
     * the create call throws. A listing error inside findBackupFolderId also gives null, so no
     * second folder is created beside one that could not be listed.
     */
    fun getOrCreateBackupFolderId(drive: Drive): String? {
        // Must stay equal to the name in findBackupFolderId, or each call would fail to find the
        // folder and create a new one.
        val backupFolderName = "meow_todo_backup"
        try {
            // 尝试查找备份文件夹
            val backupFolderId = findBackupFolderId(drive)
            return backupFolderId ?: run {
                // 如果备份文件夹不存在，创建一个新的备份文件夹
                val folderMetadata = File().apply {
                    name = backupFolderName
                    mimeType = "application/vnd.google-apps.folder"
                }
                // No parent is set, so the folder is created in the root of My Drive;
                // setFields("id") limits the response to the id that is returned.
                val folder = drive.files().create(folderMetadata)
                    .setFields("id")
                    .execute()
                // 返回新创建的备份文件夹的ID
                folder.id
            }
        } catch (e: Exception) {
            // Catches listing errors from findBackupFolderId as well as create errors, so callers
            // must handle null from either.
            return null
        }
    }
    /**
     * Walks every result page until nextPageToken is null and returns the first match, or null
     * when none matches; a failed call throws.
     */
    private fun findBackupFolderId(drive: Drive): String? {
        val backupFolderName = "meow_todo_backup"
        var pageToken: String? = null
        do {
            // The query matches folders with exactly this name that are not in the
            // trash-independent spaces other than "drive"; the name is interpolated into the
            // query, so it must not contain a single quote.
            val result: FileList = drive.files().list()
                .setQ("mimeType = 'application/vnd.google-apps.folder' and name = '$backupFolderName'")
                .setSpaces("drive")
                .setFields("nextPageToken, files(id, name)")
                .setPageToken(pageToken)
                .execute()
            // The query already requires the exact name, so every returned folder passes this
            // check, and with duplicates the first one listed wins.
            for (file in result.files) {
                if (file.name.contains(backupFolderName)) {
                    // 找到备份文件夹
                    return file.id
                }
            }
            // A null token ends the loop. For example, with two pages and no match, the first page
            // gives a token, the second gives null, and the method returns null.
            pageToken = result.nextPageToken
        } while (pageToken != null)
        // 未找到备份文件夹
        return null
    }

}
