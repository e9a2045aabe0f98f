/*
 * Robolectric tests of the LockPicker dialog over a started home screen, driving its none,
 * fingerprint and password options. show opens the picker and returns its view, and tap clicks an
 * option and then advances the main looper. highlighted compares an option's background with
 * ColorUtils.themeColor(8, 0), and lockOn reads KEY_FINGERPRINT_ENABLE. Each test sets the VIP
 * type and fake fingerprint hardware first, then checks which screen or dialog opens and whether
 * the lock preference changes.
 */
package com.caldazo.todo.ui.lock

import android.content.pm.PackageManager
import android.graphics.drawable.GradientDrawable
import android.hardware.fingerprint.FingerprintManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.caldazo.money.task.todo.list.meow.R
import com.caldazo.todo.startHome
import com.caldazo.todo.ui.common.VipActivity
import com.caldazo.walkr.util.ColorUtils
import com.caldazo.walkr.util.PrefsUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowFingerprintManager
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LockPickerTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Built once per test instance, so each test gets its own home screen.
     */
    private val home = startHome().get()

    private fun show(): View {
        LockPicker().show(home.supportFragmentManager, LockPicker::class.java.simpleName)
        // Idling runs the pending show, so the fragment and its view exist.
        shadowOf(Looper.getMainLooper()).idle()
        return (home.supportFragmentManager.findFragmentByTag(LockPicker::class.java.simpleName) as LockPicker).requireView()
    }

    private fun tap(root: View, id: Int) {
        root.findViewById<View>(id).performClick()
        // Advances the clock 300 ms so work the click posts with a delay up to that long also
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    }

    private fun highlighted(root: View, id: Int) =
        (root.findViewById<View>(id).background as GradientDrawable).color?.defaultColor == ColorUtils.themeColor(8, 0)

    private fun lockOn() = PrefsUtils.getBoolean("KEY_FINGERPRINT_ENABLE", false)

    @Test
    fun lockWithoutSubscriptionOpensTheVipScreen() {
        val root = show()
        tap(root, R.id.fingerprint_container)
        // With no KEY_VIP_TYPE set, the fingerprint option opens VipActivity at item 2, leaves the
        // lock off and keeps none highlighted.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(VipActivity::class.java.name, intent.component!!.className)
        assertEquals(2, intent.getIntExtra("ITEM_POSITION", 0))
        assertFalse(lockOn())
        assertTrue(highlighted(root, R.id.none_container))

        val vip = Robolectric.buildActivity(VipActivity::class.java, intent).setup().get()
        // The buy button shows the vip_subscribe string filled with vip_price.
        assertEquals(vip.getString(R.string.vip_subscribe, vip.getString(R.string.vip_price)),
            vip.findViewById<TextView>(R.id.button_purchase).text.toString())
    }

    @Test
    fun lockWithoutFingerprintShowsTheWarning() {
        PrefsUtils.putString("KEY_VIP_TYPE", "sub_vip_annual")
        // A VIP type is set but no fingerprint hardware is faked, so this option shows a warning
        // dialog.
        tap(show(), R.id.fingerprint_container)
        val warning = ShadowDialog.getLatestDialog()
        assertTrue(warning.isShowing)
        assertEquals(app.getString(R.string.setting_lock_dialog_title),
            warning.findViewById<TextView>(com.caldazo.walkr.R.id.dialog_title).text.toString())
        // The positive button only closes the dialog: the lock stays off and no screen starts.
        warning.findViewById<View>(com.caldazo.walkr.R.id.button_positive).performClick()
        assertFalse(warning.isShowing)
        assertFalse(lockOn())
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun passwordLockNeedsAPasswordSetInTheEditorFirst() {
        PrefsUtils.putString("KEY_VIP_TYPE", "sub_vip_monthly")
        // Faked hardware with one enrolled fingerprint; even so, the password option sends a user
        // with no password to LockEditActivity.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true)
        Shadow.extract<ShadowFingerprintManager>(app.getSystemService(FingerprintManager::class.java)).apply {
            setIsHardwareDetected(true)
            setDefaultFingerprints(1)
        }
        tap(show(), R.id.password_container)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(LockEditActivity::class.java.name, intent.component!!.className)
        assertFalse(lockOn())

        val edit = Robolectric.buildActivity(LockEditActivity::class.java, intent).setup().get()
        edit.findViewById<EditText>(R.id.lock_password).setText("2468")
        // Confirming a typed password finishes the editor.
        edit.findViewById<View>(R.id.button_confirm).performClick()
        assertTrue(edit.isFinishing)

        val root = show()
        // With a password saved, the same option now turns the lock on as lock_type_password and
        // moves the highlight.
        tap(root, R.id.password_container)
        assertTrue(lockOn())
        assertEquals("lock_type_password", PrefsUtils.getString("key_lock_type", ""))
        assertTrue(highlighted(root, R.id.password_container))
        assertFalse(highlighted(root, R.id.none_container))
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun turningTheLockOffIsNeverGated() {
        PrefsUtils.putBoolean("KEY_FINGERPRINT_ENABLE", true)
        val root = show()
        // With the lock preference already on, the picker opens with fingerprint highlighted.
        assertTrue(highlighted(root, R.id.fingerprint_container))
        tap(root, R.id.none_container)
        assertFalse(lockOn())
        assertTrue(highlighted(root, R.id.none_container))
        assertNull(shadowOf(app).nextStartedActivity)
        // Choosing none needs no VIP or hardware, starts nothing and dismisses the picker.
        assertNull(home.supportFragmentManager.findFragmentByTag(LockPicker::class.java.simpleName))
    }
}
