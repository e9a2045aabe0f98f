/*
 * Builds the WebDAV section of the settings screen: four rows for entering server credentials,
 * backing up, restoring, and switching automatic backup. The backup and restore rows first check
 * Config.hasWebDav(); if no server is configured, they show a tip dialog that leads into the
 * credentials dialog. The credentials dialog stores its edit fields and the password-visibility
 * flag in presenter fields, which togglePasswordVisibility and validateInputs read, so both depend
 * on openSetupDialog having run first. When the user confirms a backup or restore, the code gets
 * the activity-scoped SettingViewModel, shows a non-cancelable loading dialog and observes the
 * view model's result. Three seconds after a result arrives, the dialog reports the outcome and
 * becomes cancelable, and a successful restore restarts the process into HomeActivity.
 */
package com.caldazo.todo.ui.setting.presenter

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.caldazo.money.task.todo.list.meow.R
import com.caldazo.todo.config.Config
import com.caldazo.todo.ui.base.BaseActivity
import com.caldazo.todo.ui.common.SuccessResult
import com.caldazo.todo.ui.home.HomeActivity
import com.caldazo.todo.ui.popup.AutoBackupSwitchListener
import com.caldazo.todo.ui.setting.BackupObserver
import com.caldazo.todo.ui.setting.vm.SettingViewModel
import com.caldazo.walkr.theme.ThemeEditText
import com.caldazo.walkr.theme.ThemeIcon
import com.caldazo.walkr.theme.ThemeIndexTextView
import com.caldazo.walkr.theme.ThemeSwitch
import com.caldazo.walkr.theme.ThemeTextView
import com.caldazo.walkr.util.AnimationUtils
import com.caldazo.walkr.util.PrefsUtils
import com.caldazo.walkr.util.ViewInflater
import com.jakewharton.processphoenix.ProcessPhoenix
import com.caldazo.walkr.presenter.PresenterModel
import com.caldazo.walkr.presenter.BasePresenter
import com.caldazo.walkr.presenter.PVmOwner
import com.caldazo.walkr.dialog.CommonDialog
import com.caldazo.walkr.dialog.CommonDialog.ConfirmDialogListener
import com.caldazo.walkr.loading.LoadingDialog

class SettingWebDavPresenter : BasePresenter() {
    /**
     * Container that render fills with the section's rows; it is assigned at the start of every
     * render.
     */
    private lateinit var itemContainer: ViewGroup
    private lateinit var title: ThemeIndexTextView
    /**
     * Views of the most recently opened setup dialog, rebound on each openSetupDialog call. They
     * are read with !!, so any method that uses them must only run after a setup dialog has been
     * built.
     */
    private var addressEdit: ThemeEditText? = null
    private var accountEdit: ThemeEditText? = null
    private var passwordEdit: ThemeEditText? = null
    private var showPasswordIcon: ThemeIcon? = null
    /**
     * True while the password is shown as plain text; openSetupDialog resets it to false so it
     * matches the masked field it sets up.
     */
    private var passwordVisible = false

    override fun render(model: PresenterModel) {
        val activity = host.getActivity() as BaseActivity
        itemContainer = view.findViewById(R.id.item_container)
        title = view.findViewById(R.id.setting_group_title)
        // Existing children are removed first, so calling render again rebuilds exactly four rows
        // instead of appending duplicates.
        itemContainer.removeAllViews()
        title.setText(R.string.setting_group_webdav_backup)

        itemContainer.addView(ViewInflater.inflate(itemContainer.context, R.layout.setting_item_go).apply {
            findViewById<ThemeIcon>(R.id.icon).setImageResId(R.drawable.icon_backup_setting)
            findViewById<ThemeTextView>(R.id.item_title).setText(R.string.setting_webdav_setup_title)
            findViewById<ThemeTextView>(R.id.item_content).setText(R.string.setting_webdav_setup_content)
            setOnClickListener {
                openSetupDialog(activity)
            }
        })
        itemContainer.addView(ViewInflater.inflate(itemContainer.context, R.layout.setting_item_go).apply {
            findViewById<ThemeIcon>(R.id.icon).setImageResId(R.drawable.icon_backup)
            findViewById<ThemeTextView>(R.id.item_title).setText(R.string.setting_backup_title)
            findViewById<ThemeTextView>(R.id.item_content).setText(R.string.setting_webdav_backup_content)
            setOnClickListener {
                // A backup needs a configured server; without one, the user is sent to the tip
                // dialog instead.
                if (Config.hasWebDav()) {
                    showBackupDialog(activity)
                } else {
                    showSetupTipDialog(activity)
                }
            }
        })
        itemContainer.addView(ViewInflater.inflate(itemContainer.context, R.layout.setting_item_go).apply {
            findViewById<ThemeIcon>(R.id.icon).setImageResId(R.drawable.icon_restore)
            findViewById<ThemeTextView>(R.id.item_title).setText(R.string.setting_restore_title)
            findViewById<ThemeTextView>(R.id.item_content).setText(R.string.setting_webdav_restore_content)
            setOnClickListener {
                onRestoreClicked(activity)
            }
        })
        itemContainer.addView(ViewInflater.inflate(itemContainer.context, R.layout.setting_item_switch).apply {
            findViewById<ThemeIcon>(R.id.icon).setImageResId(R.drawable.icon_backup_auto)
            findViewById<ThemeTextView>(R.id.item_title).setText(R.string.setting_webdav_auto_title)
            findViewById<ThemeTextView>(R.id.item_content).setText(R.string.setting_webdav_auto_content)
            findViewById<ThemeSwitch>(R.id.switch_button).apply {
                // The switch starts from the stored preference and is false when the key was never
                // written; the toggling itself is handled by AutoBackupSwitchListener.
                isChecked = PrefsUtils.getBoolean("key_web_dav_auto_backup", false)
                setOnClickListener(AutoBackupSwitchListener(this@SettingWebDavPresenter, activity))
            }
        })
    }

    /**
     * Shown when backup or restore is requested without a configured server. Confirm opens the
     * credentials dialog and then closes this tip; the negative callback does nothing.
     */
    fun showSetupTipDialog(activity: BaseActivity) {
        val dialog = CommonDialog(activity, false)
        dialog.setPositiveText(R.string.confirm)
        dialog.setTitleRes(R.string.setting_webdav_dialog_setup_title)
        dialog.setContentText(R.string.setting_webdav_setup_tip)
        dialog.setListener(object : ConfirmDialogListener {
            override fun onNegative() {

            }

            override fun onPositive() {
                openSetupDialog(activity)
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    /**
     * Each call creates a new dialog and rebinds the presenter's edit and icon fields to its
     * views, replacing references to any earlier dialog.
     */
    private fun openSetupDialog(activity: BaseActivity) {
        val dialog = CommonDialog(activity, R.layout.dialog_webdav_setting, true, true)
        dialog.setNegativeText(R.string.cancel)
        dialog.setPositiveText(R.string.confirm)
        dialog.setListener(object : ConfirmDialogListener {
            override fun onPositive() {
                // Saving happens only when all three fields are non-empty; otherwise the dialog
                // stays open and the empty field is shaken.
                if (validateInputs()) {
                    // An activity that implements PVmOwner supplies its own factory; otherwise the
                    // default provider is used. Either way the view model is scoped to the
                    // activity, so repeated calls get the same instance.
                    val settingViewModel = if (activity is PVmOwner)
                        ViewModelProvider(activity, activity.factory()).get(SettingViewModel::class.java)
                    else ViewModelProvider(activity).get(SettingViewModel::class.java)
                    settingViewModel.saveWebDav(addressEdit!!.text.toString(), accountEdit!!.text.toString(), passwordEdit!!.text.toString())
                    dialog.dismiss()
                }
            }

            override fun onNegative() {
                dialog.dismiss()
            }
        })
        // Touching outside the dialog does not close it, so typed values are kept until Cancel or
        // Confirm is pressed.
        dialog.setCanceledOnTouchOutside(false)
        addressEdit = dialog.findViewById(R.id.webdav_address)
        accountEdit = dialog.findViewById(R.id.webdav_account)
        passwordEdit = dialog.findViewById(R.id.webdav_password)
        showPasswordIcon = dialog.findViewById<ThemeIcon>(R.id.show_password).apply {
            setOnClickListener {
                togglePasswordVisibility()
            }
        }
        // The flag, the icon and the masking method are reset together, so every newly opened
        // dialog starts with the password hidden and the state consistent.
        passwordVisible = false
        showPasswordIcon!!.setImageResId(R.drawable.icon_hide_password)
        passwordEdit!!.transformationMethod = PasswordTransformationMethod.getInstance()
        addressEdit!!.setText(Config.webDavAddress())
        // The account and password default to an empty string when nothing is stored yet, which
        // validateInputs then rejects on confirm.
        accountEdit!!.setText(PrefsUtils.getString("web_dav_user_name", ""))
        passwordEdit!!.setText(PrefsUtils.getString("web_dav_password", ""))
        dialog.show()
    }

    /**
     * Flips the flag and applies the matching state. True shows the text through
     * HideReturnsTransformationMethod with the show icon; false masks it with
     * PasswordTransformationMethod and the hide icon.
     */
    private fun togglePasswordVisibility() = run {
        passwordVisible = !passwordVisible
        if (passwordVisible) {
            showPasswordIcon!!.setImageResId(R.drawable.icon_show_password)
            passwordEdit!!.transformationMethod =
                HideReturnsTransformationMethod.getInstance()
        } else {
            showPasswordIcon!!.setImageResId(R.drawable.icon_hide_password)
            passwordEdit!!.transformationMethod =
                PasswordTransformationMethod.getInstance()
        }
    }

    /**
     * Checks the address, then the account, then the password, and stops at the first empty one,
     * so only one field shakes per attempt. For example, an empty account and an empty password
     * shake only the account. A value of only spaces is not empty and passes.
     */
    private fun validateInputs() = when {
        addressEdit!!.text.toString().isEmpty() -> {
            AnimationUtils.shake(addressEdit)
            false
        }
        accountEdit!!.text.toString().isEmpty() -> {
            AnimationUtils.shake(accountEdit)
            false
        }
        passwordEdit!!.text.toString().isEmpty() -> {
            AnimationUtils.shake(passwordEdit)
            false
        }
        else -> true
    }

    private fun onRestoreClicked(activity: BaseActivity) {
        if (!Config.hasWebDav()) {
            showSetupTipDialog(activity)
        } else {
            // Confirmation dialog that shows the remote folder used for the restore before
            // anything starts.
            val dialog = CommonDialog(activity, R.layout.dialog_path, true, true)
            dialog.setNegativeText(R.string.cancel)
            dialog.setPositiveText(R.string.confirm)
            dialog.setContentText(activity.getString(R.string.setting_restore_dialog_content))
            dialog.setTitleRes(R.string.setting_restore_dialog_title)
            dialog.setListener(object : ConfirmDialogListener {
                override fun onPositive() {
                    val loading = LoadingDialog(activity)
                    // Passing false selects the restore title and loading text.
                    showLoadingDialog(false, loading)
                    val settingViewModel = if (activity is PVmOwner)
                        ViewModelProvider(activity, activity.factory()).get(SettingViewModel::class.java)
                    else ViewModelProvider(activity).get(SettingViewModel::class.java)
                    // A new observer is registered on every confirm and tied to the activity's
                    // lifecycle.
                    settingViewModel.restoreResult().observe(activity, BackupObserver({
                        // The outcome is posted 3000 ms later on the main looper, so the loading
                        // text stays visible for at least three seconds after the result arrives.
                        Handler(Looper.getMainLooper()).postDelayed({
                            if (it is SuccessResult) {
                                // On success the button offers a restart; on failure it only
                                // dismisses the dialog.
                                loading.setPositiveText(R.string.setting_restore_reboot_app)
                                loading.setMessage(R.string.setting_restore_done)
                            } else {
                                loading.setPositiveText(R.string.confirm)
                                loading.setMessage(R.string.setting_restore_failed)
                            }
                            // The dialog becomes cancelable only once an outcome is shown, which
                            // keeps it up while the restore runs.
                            loading.setCancelable(true)
                            loading.setPositiveListener(object : ConfirmDialogListener {
                                override fun onPositive() {
                                    if (it is SuccessResult) {
                                        loading.dismiss()
                                        // restart the app into HomeActivity
                                        val intent = Intent(activity, HomeActivity::class.java)
                                        // ProcessPhoenix ends the current process and starts a new
                                        // one that opens this intent, so the app relaunches at
                                        // HomeActivity.
                                        ProcessPhoenix.triggerRebirth(activity, intent)
                                    } else loading.dismiss()
                                }

                                override fun onNegative() {

                                }
                            })
                        }, 3000)
                    }))
                    dialog.dismiss()
                }

                override fun onNegative() {
                    dialog.dismiss()
                }
            })
            dialog.findViewById<TextView>(R.id.save_path).text = Config.webDavAddress() + "MeowTodo/"
            dialog.show()
        }
    }

    /**
     * Same flow as restore, but the button reads Confirm in both outcomes and nothing is
     * restarted. It is public, so callers outside render can start it; unlike the backup row, it
     * does not itself check that a server is configured.
     */
    fun showBackupDialog(activity: BaseActivity) {
        val dialog = CommonDialog(activity, R.layout.dialog_path, true, true)
        dialog.setNegativeText(R.string.cancel)
        dialog.setPositiveText(R.string.confirm)
        dialog.setContentText(activity.getString(R.string.setting_backup_dialog_content))
        dialog.setTitleRes(R.string.setting_backup_dialog_title)
        dialog.setListener(object : ConfirmDialogListener {
            override fun onPositive() {
                val loading = LoadingDialog(activity)
                // Passing true selects the backup title and loading text.
                showLoadingDialog(true, loading)
                val settingViewModel = if (activity is PVmOwner)
                    ViewModelProvider(activity, activity.factory()).get(SettingViewModel::class.java)
                else ViewModelProvider(activity).get(SettingViewModel::class.java)
                settingViewModel.backupResult().observe(activity, BackupObserver({
                    // The outcome is delayed by 3000 ms on the main looper here as well, before
                    // the dialog changes from loading to result.
                    Handler(Looper.getMainLooper()).postDelayed({
                        loading.setPositiveText(R.string.confirm)
                        if (it is SuccessResult) {
                            loading.setMessage(R.string.setting_backup_done)
                        } else {
                            loading.setMessage(R.string.setting_backup_failed)
                        }
                        loading.setCancelable(true)
                        loading.setPositiveListener(object : ConfirmDialogListener {
                            override fun onPositive() {
                                loading.dismiss()
                            }

                            override fun onNegative() {

                            }
                        })
                    }, 3000)
                }))
                dialog.dismiss()
            }

            override fun onNegative() {
                dialog.dismiss()
            }
        })
        dialog.findViewById<TextView>(R.id.save_path).text = Config.webDavAddress() + "MeowTodo/"
        dialog.show()
    }

    /**
     * The backup flag selects between the backup and restore title and text. The dialog is shown
     * non-cancelable, so the user cannot close it until the result callback makes it cancelable
     * again.
     */
    private fun showLoadingDialog(backup: Boolean, loading: LoadingDialog) {
        if (backup) {
            loading.setTitle(R.string.common_backup)
            loading.setMessage(R.string.setting_backup_loading_content)
        } else {
            loading.setTitle(R.string.common_restore)
            loading.setMessage(R.string.setting_restore_loading_content)
        }
        loading.setCancelable(false)
        loading.show()
    }
}
