/*
 * Shows the rating dialog with an icon and a name, checks the icon, name and version text, then
 * taps its store button twice. The first tap, with any intent allowed to start, must start a
 * market link for this app and close the dialog. The second tap, made while Robolectric refuses
 * intents that no activity resolves, must still close the dialog.
 */
package com.caldazo.walkr.view

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.caldazo.walkr.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RatePickerTest {

    @Test
    fun showsAppAndVersionAndOpensStorePageOfThisApp() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val picker = RatePicker().apply {
            setIconRes(R.drawable.icon_meow)
            setAppName("Meow")
        }
        picker.show(activity.supportFragmentManager, "rate")
        // show commits the fragment asynchronously, so the main looper is idled before its view is
        // read.
        shadowOf(Looper.getMainLooper()).idle()

        val root = picker.requireView()
        val icon = root.findViewById<ImageView>(R.id.app_icon).drawable
        // createdFromResId is Robolectric's record of the resource a drawable came from, so the
        // icon is checked without comparing pixels.
        assertEquals(R.drawable.icon_meow, shadowOf(icon).createdFromResId)
        assertEquals("Meow", root.findViewById<TextView>(R.id.app_name).text.toString())
        // The version text is the about string followed directly by the version name, which the
        // test expects to be 1.0.
        assertEquals(activity.getString(R.string.setting_about_content) + "1.0",
            root.findViewById<TextView>(R.id.app_version).text.toString())

        root.findViewById<View>(R.id.button_google).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse("market://details?id=" + activity.packageName), intent.data)
        // The dialog dismisses itself after starting the intent, so its tag no longer finds it.
        assertNull(activity.supportFragmentManager.findFragmentByTag("rate"))

        // with no store app the tap only closes the picker
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        // A new dialog under the same tag; with checkActivities on, starting the store intent
        // throws ActivityNotFoundException because no activity resolves it, and the last assertion
        // expects the dialog to close anyway.
        val again = RatePicker().apply { setIconRes(R.drawable.icon_meow); setAppName("Meow") }
        again.show(activity.supportFragmentManager, "rate")
        shadowOf(Looper.getMainLooper()).idle()
        again.requireView().findViewById<View>(R.id.button_google).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("rate"))
    }
}
