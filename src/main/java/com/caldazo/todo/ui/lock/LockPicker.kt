/*
 * Picker for the app lock, where the user chooses no lock, biometric lock or password lock, or
 * opens the password editor. Every action except "none" first passes checkLockAvailable, which
 * needs a VIP type from preferences and a device with enrolled fingerprints. A choice is stored in
 * preferences as an on/off flag plus a lock type. refreshLockOptions rereads those keys to
 * highlight the matching row, so it runs after each write and once when the view is ready.
 */
package com.caldazo.todo.ui.lock

import android.content.Intent
import android.os.Build
import android.view.View
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import com.caldazo.walkr.dialog.CommonDialog
import com.caldazo.money.task.todo.list.meow.R
import com.caldazo.todo.TodoApp
import com.caldazo.todo.ui.common.VipActivity
import com.caldazo.walkr.base.BasePicker
import com.caldazo.walkr.theme.ThemeIcon
import com.caldazo.walkr.theme.ThemeRectRelativeLayout
import com.caldazo.walkr.util.PrefsUtils

class LockPicker : BasePicker() {
    override fun getLayoutId() = R.layout.fragment_lock_picker

    override fun onViewReady() {
        root.findViewById<View>(R.id.none_container).setOnClickListener {
            disableFingerprint()
        }
        root.findViewById<View>(R.id.fingerprint_container).setOnClickListener {
            enableFingerprint()
        }
        root.findViewById<View>(R.id.password_container).setOnClickListener {
            selectPasswordLock()
        }
        root.findViewById<View>(R.id.password_edit).setOnClickListener {
            openLockEditActivity()
        }
        // Shows the stored choice as soon as the picker opens.
        refreshLockOptions()
    }

    private fun openLockEditActivity() {
        if (checkLockAvailable()) {
            startActivity(Intent(context, LockEditActivity::class.java))
            // Closes at once through the base dismiss rather than dismissDelayed, because the
            // picker hands over to another screen.
            super.dismiss()
        }
    }

    private fun enableFingerprint() {
        if (checkLockAvailable()) {
            // KEY_FINGERPRINT_ENABLE is the on/off flag for both lock types; key_lock_type says
            // which one is active.
            PrefsUtils.putBoolean("KEY_FINGERPRINT_ENABLE", true)
            PrefsUtils.putString("key_lock_type", "lock_type_biometric")
            refreshLockOptions()
            dismissDelayed()
        }
    }

    private fun selectPasswordLock() {
        if (checkLockAvailable()) {

            val pwd = PrefsUtils.getString("key_lock_password", "")
            // With no saved password the lock is not switched on; the user is sent to
            // LockEditActivity to set one, and the picker closes.
            if (pwd.isEmpty()) {
                startActivity(Intent(context, LockEditActivity::class.java))
                super.dismiss()
            } else {
                PrefsUtils.putBoolean("KEY_FINGERPRINT_ENABLE", true)
                PrefsUtils.putString("key_lock_type", "lock_type_password")
                refreshLockOptions()
                dismissDelayed()
            }
        }
    }

    /**
     * Returns true only for a subscriber on a fingerprint-capable device. Each failing check opens
     * its own screen or dialog and returns false, so callers simply stop. Password lock goes
     * through the fingerprint check too.
     */
    private fun checkLockAvailable(): Boolean {
        val vipType = PrefsUtils.getString("KEY_VIP_TYPE", "")
        // Any value other than these three, including a missing key, opens VipActivity at item
        // position 2.
        if (vipType != "sub_vip_permanent" && vipType != "sub_vip_annual" && vipType != "sub_vip_monthly") {
            val intent = Intent(requireContext(), VipActivity::class.java).apply {
                putExtra("ITEM_POSITION", 2)
            }
            requireContext().startActivity(intent)
            return false
        }
        val fingerprintManager = FingerprintManagerCompat.from(TodoApp.instance())
        // Needs API 23 (M) or later, fingerprint hardware and at least one enrolled fingerprint;
        // failing any of these shows the explanation dialog.
        val isSupportFingerprint = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            fingerprintManager.isHardwareDetected && fingerprintManager.hasEnrolledFingerprints()
        if (!isSupportFingerprint) {
            val dialog = CommonDialog(requireContext(), false)
            dialog.setPositiveText(R.string.confirm)
            dialog.setTitleRes(R.string.setting_lock_dialog_title)
            dialog.setContentText(R.string.setting_lock_dialog_content)
            dialog.setListener(DialogListener(dialog))
            dialog.show()
            return false
        }
        return true
    }

    /**
     * Turning the lock off needs no subscription or hardware check, and key_lock_type is left
     * unchanged.
     */
    private fun disableFingerprint() {
        PrefsUtils.putBoolean("KEY_FINGERPRINT_ENABLE", false)
        refreshLockOptions()
        dismissDelayed()
    }

    private fun refreshLockOptions() {
        val noneContainer = root.findViewById<ThemeRectRelativeLayout>(R.id.none_container)
        val fingerprintContainer = root.findViewById<ThemeRectRelativeLayout>(R.id.fingerprint_container)
        val passwordContainer = root.findViewById<ThemeRectRelativeLayout>(R.id.password_container)

        val noneIconContainer = root.findViewById<ThemeRectRelativeLayout>(R.id.none_icon_container)
        val fingerprintIconContainer = root.findViewById<ThemeRectRelativeLayout>(R.id.fingerprint_icon_container)
        val passwordIconContainer = root.findViewById<ThemeRectRelativeLayout>(R.id.password_icon_container)

        val noneIcon = root.findViewById<ThemeIcon>(R.id.none_icon)
        val fingerprintIcon = root.findViewById<ThemeIcon>(R.id.fingerprint_icon)
        val passwordIcon = root.findViewById<ThemeIcon>(R.id.password_icon)

        // All three rows are reset to the unselected modes (1, 0, 5) first, so only the active row
        // ends up with the selected modes (8, 2, 0).
        noneContainer.setColorMode(1)
        noneIconContainer.setColorMode(0)
        noneIcon.setColorMode(5)

        fingerprintContainer.setColorMode(1)
        fingerprintIconContainer.setColorMode(0)
        fingerprintIcon.setColorMode(5)

        passwordContainer.setColorMode(1)
        passwordIconContainer.setColorMode(0)
        passwordIcon.setColorMode(5)

        val enabled = PrefsUtils.getBoolean("KEY_FINGERPRINT_ENABLE", false)
        if (enabled) {
            // An unset lock type counts as biometric; any other stored type highlights the
            // password row.
            if (PrefsUtils.getString("key_lock_type", "lock_type_biometric") == "lock_type_biometric") {
                fingerprintContainer.setColorMode(8)
                fingerprintIconContainer.setColorMode(2)
                fingerprintIcon.setColorMode(0)
            } else {
                passwordContainer.setColorMode(8)
                passwordIconContainer.setColorMode(2)
                passwordIcon.setColorMode(0)
            }
        } else {
            noneContainer.setColorMode(8)
            noneIconContainer.setColorMode(2)
            noneIcon.setColorMode(0)
        }
    }

    /**
     * Closes the unsupported-device dialog on either button.
     */
    class DialogListener(private val dialog: CommonDialog) : CommonDialog.ConfirmDialogListener {
        override fun onPositive() {
            dialog.dismiss()
        }

        override fun onNegative() {
            dialog.dismiss()
        }
    }
}
