/*
 * End-to-end tests of backup and restore through a WebDAV server, through Google Drive against a
 * local stub server, and of CSV export. Each flow is driven through the more menu, the rows of the
 * WebDAV settings group and the dialogs they open. `confirmAndWait` confirms a dialog and waits
 * until the loading dialog shows its outcome message. `stored` reads the backup file straight from
 * the server to check what arrived there. A successful restore ends in `restart`, which checks
 * that the app relaunches into HomeActivity.
 */
package com.caldazo.todo.ui.setting

import android.app.Activity
import android.app.Dialog
import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.caldazo.money.task.todo.list.meow.R
import com.caldazo.stubs.drive.LocalDriveServer
import com.caldazo.todo.config.Config
import com.caldazo.todo.database.AppDatabase
import com.caldazo.todo.database.bean.TodoBean
import com.caldazo.todo.database.entity.Book
import com.caldazo.todo.startHome
import com.caldazo.todo.ui.home.HomeActivity
import com.caldazo.todo.ui.popup.PopEntryMore
import com.caldazo.todo.ui.setting.presenter.SettingWebDavPresenter
import com.caldazo.todo.ui.setting.vm.SettingViewModel
import com.caldazo.todo.ui.todo.vm.TodoViewModel
import com.caldazo.todo.util.DriveUtil
import com.caldazo.walkr.idleMainUntil
import com.caldazo.walkr.presenter.PresenterHost
import com.caldazo.walkr.presenter.PresenterModel
import com.caldazo.walkr.util.PrefsUtils
import com.caldazo.walkr.util.ViewInflater
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Status
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL
import java.time.Duration
import java.util.Base64
import com.caldazo.walkr.R as WR

@RunWith(RobolectricTestRunner::class)
class BackupTest {
    /**
     * The server address and credentials come from system properties and fall back to local
     * defaults when these are unset.
     */
    private val url = System.getProperty("webdav.url", "http://127.0.0.1:8180/")
    private val user = System.getProperty("webdav.user", "meow")
    private val password = System.getProperty("webdav.password", "meow-secret")
    /**
     * The activity controller is kept so a test can drive the lifecycle through pause and stop.
     */
    private val home = startHome()
    private val activity = home.get()
    private val todoVm = ViewModelProvider(activity, activity.factory()).get(TodoViewModel::class.java)
    /**
     * The LiveData needs an active observer before its value is loaded and kept current, which
     * `titles` and `emptyDatabase` rely on.
     */
    private val todos = todoVm.allTodos().apply { observeForever {} }

    private fun addTodos() {
        val book = Book(todoVm.repository().insertBook(Book(name = "Work")), "Work")
        todoVm.repository().insertTodo(TodoBean(book).apply { title = "write" })
        todoVm.repository().insertTodo(TodoBean(book).apply { title = "send" })
    }

    private fun titles() = todos.value!!.map { it.title to it.book.name }

    private fun emptyDatabase() {
        AppDatabase.instance().close()
        activity.deleteDatabase(AppDatabase.NAME)
        AppDatabase.instance().notifyChanged()
        idleMainUntil { todos.value!!.isEmpty() }
    }

    private fun saveWebDav(password: String) =
        ViewModelProvider(activity, activity.factory()).get(SettingViewModel::class.java).saveWebDav(url, user, password)

    /** Taps row [index] of the more menu, shown as the app shows it. */
    private fun tapMoreMenu(index: Int) {
        // Rows of the more menu used here: 0 export, 1 Google Drive, 2 WebDAV.
        val more = PopEntryMore(activity)
        more.showAt(activity, activity.window.decorView)
        more.findViewById<ViewGroup>(WR.id.pop_list).getChildAt(index).performClick()
    }

    /** Row [index] of the WebDAV settings group. */
    private fun webDavSetting(index: Int): View {
        // Rows used from this group: 1 backup, 2 restore, 3 the auto-backup switch.
        val group = ViewInflater.inflate(activity, R.layout.setting_group)
        SettingWebDavPresenter().apply { attach(PresenterHost(activity), group); render(PresenterModel(null, 0, null, null)) }
        return group.findViewById<ViewGroup>(R.id.item_container).getChildAt(index)
    }

    private fun tapWebDavSetting(index: Int) = webDavSetting(index).performClick()

    /** The backup on the WebDAV server, or nothing when there is none. */
    private fun stored(): ByteArray = runCatching {
        // Reads the backup file from the server's MeowTodo folder, named like the local database.
        val connection = URL(url + "MeowTodo/" + AppDatabase.NAME).openConnection()
        // HTTP Basic authentication: "user:password" encoded in Base64.
        connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("$user:$password".toByteArray()))
        // Any failure, such as a missing file or a refused connection, yields an empty array
        // instead of an exception.
        connection.inputStream.use { it.readBytes() }
    }.getOrDefault(ByteArray(0))

    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    private fun Dialog.tap(id: Int) = findViewById<View>(id).performClick()

    /** Confirms the dialog that shows and waits for the outcome in the loading dialog; returns its message. */
    private fun confirmAndWait(): String {
        // After the confirm tap, the latest dialog is the loading dialog that shows the outcome.
        dialog().tap(WR.id.button_positive)
        val loading = dialog()
        idleMainUntil {
            // The looper clock moves 500 ms on each check, so delayed posts run while the
            // background work finishes.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500))
            loading.findViewById<View>(WR.id.button_positive).visibility == View.VISIBLE
        }
        return loading.findViewById<TextView>(WR.id.dialog_content).text.toString()
    }

    /** Taps Restart in the loading dialog: the app starts again into HomeActivity. */
    private fun restart() {
        dialog().tap(WR.id.button_positive)
        // The restart goes through ProcessPhoenix's activity, which has to resolve from the
        // manifest and carry HomeActivity in its extras.
        val rebirth = shadowOf(activity).nextStartedActivity
        assertEquals("com.jakewharton.processphoenix.PhoenixActivity", rebirth.component!!.className)
        assertNotNull(activity.packageManager.resolveActivity(rebirth, 0))
        assertTrue(rebirth.extras.toString().contains(HomeActivity::class.java.name))
    }

    @Test
    fun webDavBackupLandsOnTheServerAndRestoreBringsTheTodosBack() {
        addTodos()
        saveWebDav(password)
        tapMoreMenu(2)
        assertEquals(url + "MeowTodo/", dialog().findViewById<TextView>(R.id.save_path).text.toString())
        assertEquals(activity.getString(R.string.setting_backup_done), confirmAndWait())
        // The first 15 bytes of any SQLite database file are "SQLite format 3".
        assertEquals("SQLite format 3", String(stored(), 0, 15))

        emptyDatabase()
        // Restore is started from the settings row rather than the more menu.
        tapWebDavSetting(2)
        assertEquals(activity.getString(R.string.setting_restore_done), confirmAndWait())
        assertEquals(listOf("write" to "Work", "send" to "Work"), titles())
        restart()
    }

    @Test
    fun withAutoBackupOnLeavingTheAppPutsTheTodosOnTheServer() {
        saveWebDav(password)
        // Turns on the auto-backup switch in row 3 after WebDAV is configured.
        webDavSetting(3).findViewById<View>(R.id.switch_button).performClick()
        // The nanosecond suffix makes the title unique, so an older backup on the server cannot
        // satisfy the check.
        val title = "left at " + System.nanoTime()
        todoVm.repository().insertTodo(TodoBean(Book(todoVm.repository().insertBook(Book(name = "Work")), "Work")).apply { this.title = title })
        home.pause().stop()
        // ISO-8859-1 maps each byte to one character, so the title can be found inside the binary
        // database file.
        idleMainUntil { String(stored(), Charsets.ISO_8859_1).contains(title) }
    }

    @Test
    fun aWrongWebDavPasswordEndsInTheFailedMessages() {
        saveWebDav("wrong")
        tapWebDavSetting(1)
        assertEquals(activity.getString(R.string.setting_backup_failed), confirmAndWait())
        tapWebDavSetting(2)
        assertEquals(activity.getString(R.string.setting_restore_failed), confirmAndWait())
    }

    @Test
    fun theWebDavSetupRefusesAnEmptyFieldAndSavesAFullOne() {
        // With no WebDAV configured, the more menu's WebDAV row first shows a dialog whose confirm
        // leads to the setup dialog.
        tapMoreMenu(2)
        dialog().tap(WR.id.button_positive)
        val setup = dialog()
        setup.findViewById<EditText>(R.id.webdav_address).setText(url)
        setup.findViewById<EditText>(R.id.webdav_account).setText(user)
        // The password is still empty, so the setup dialog stays open, marks the password field
        // with an animation and saves nothing.
        setup.tap(WR.id.button_positive)
        assertTrue(setup.isShowing)
        assertNotNull(setup.findViewById<View>(R.id.webdav_password).animation)
        assertFalse(Config.hasWebDav())

        setup.findViewById<EditText>(R.id.webdav_password).setText(password)
        setup.tap(WR.id.button_positive)
        assertFalse(setup.isShowing)
        assertTrue(Config.hasWebDav())
        assertEquals(password, PrefsUtils.getString("web_dav_password", ""))
    }

    @Test
    fun driveBackupAfterSignInAndRestoreBringTheTodosBack() {
        val server = LocalDriveServer()
        // The local stub server's start result is stored under the Drive root-URL preference
        // before any Drive call.
        PrefsUtils.putString("key_drive_root_url", server.start())
        addTodos()
        tapMoreMenu(1)
        // Tapping the Drive row starts the sign-in activity for a result; a successful result with
        // this account is then fed back to it.
        val signIn = shadowOf(activity).nextStartedActivityForResult
        val account = GoogleSignInAccount("1", "Ann", "ann@example.com", null)
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, GoogleSignIn.resultIntent(account, Status.RESULT_SUCCESS))
        assertEquals("ann@example.com", dialog().findViewById<TextView>(R.id.email).text.toString())
        assertEquals(activity.getString(R.string.setting_backup_done), confirmAndWait())

        emptyDatabase()
        // Restore is called directly on DriveUtil instead of through a menu row.
        DriveUtil.restoreDB(activity)
        assertEquals(activity.getString(R.string.setting_restore_done), confirmAndWait())
        assertEquals(listOf("write" to "Work", "send" to "Work"), titles())
        restart()
        server.stop()
    }

    @Test
    fun exportWritesTheTodosToAFileAndSaysWhere() {
        addTodos()
        tapMoreMenu(0)
        // The export screen is built from the intent that the more menu started.
        val export = Robolectric.buildActivity(ExportActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val message = export.window.decorView.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as TextView
        idleMainUntil { message.text.isNotEmpty() }
        // The message text ends with the path of the written file after " exported to ".
        val file = File(message.text.toString().substringAfter(" exported to "))
        assertEquals(
            listOf("\"title\",\"book\",\"tags\",\"state\",\"priority\",\"plan time\",\"complete time\"",
                "\"write\",\"Work\",\"\",\"ongoing\",\"0\",\"\",\"\"", "\"send\",\"Work\",\"\",\"ongoing\",\"0\",\"\",\"\""),
            file.readLines()
        )
    }
}
