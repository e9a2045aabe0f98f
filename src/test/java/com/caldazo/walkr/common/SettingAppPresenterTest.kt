/*
 * Checks that the app-list setting presenter, attached to a hand-built layout and rendered once,
 * lists apps other than the one running and sends a tap on a row to a store page for that row's
 * package. The tap opens a picker dialog whose store button starts a view intent. A picker is then
 * launched directly, the activity is recreated, and the restored dialog must still show the same
 * app.
 */
package com.caldazo.walkr.common

import android.content.ContextWrapper
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.caldazo.walkr.R
import com.caldazo.walkr.presenter.PresenterHost
import com.caldazo.walkr.presenter.PresenterModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingAppPresenterTest {

    @Test
    fun listsOtherAppsAndOpensTheStorePageOfTheTappedOne() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val activity = controller.get()
        // Only the title and the container are built, under the ids the presenter is given through
        // attach; its rows are expected to be added to container.
        val container = LinearLayout(activity).apply { id = R.id.item_container }
        val root = LinearLayout(activity).apply {
            addView(TextView(activity).apply { id = R.id.setting_group_title })
            addView(container)
        }
        activity.setContentView(root)
        // Running as the "marvel" app: that entry is left out.
        val host = PresenterHost(object : ContextWrapper(activity) {
            override fun getPackageName() = "com.example.marvel"
        })
        SettingAppPresenter().apply { attach(host, root) }.render(PresenterModel(null, 0, null, null))

        // Each row's title is read in order; the expected list has two entries, so exactly two
        // rows must remain once the running app's entry is dropped.
        val titles = (0 until container.childCount).map {
            container.getChildAt(it).findViewById<TextView>(R.id.item_title).text.toString()
        }
        assertEquals(listOf(activity.getString(R.string.app_meow_name), activity.getString(R.string.app_only_name)), titles)

        // Index 1 is the second row, the app_only entry by the order asserted above; idling the
        // main looper runs the fragment transaction that shows the picker before it is looked up
        // by tag.
        container.getChildAt(1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val picker = activity.supportFragmentManager.findFragmentByTag("AppPicker") as DialogFragment
        picker.requireView().findViewById<View>(R.id.button_google).performClick()
        // Robolectric records started activities instead of running them; the link is checked only
        // by its id query parameter, not by scheme or host.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("com.example.only.flip.clock.pro", intent.data!!.getQueryParameter("id"))

        // a picker that the system makes again, as on rotation, shows the same app
        SettingAppPresenter.AppPicker.AppPickerLauncher.launch(activity, R.drawable.icon_meow, R.drawable.icon_meow,
            R.string.app_only_name, R.string.app_only_content, "com.example.only.flip.clock.pro")
        shadowOf(Looper.getMainLooper()).idle()
        // recreate destroys and rebuilds the activity, so the dialog comes back from saved state;
        // launch is the only place the app's details were passed, so the title check shows they
        // survive.
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        val again = controller.get().supportFragmentManager.findFragmentByTag("AppPicker") as DialogFragment
        assertEquals(activity.getString(R.string.app_only_name), again.requireView().findViewById<TextView>(R.id.app_title).text.toString())
    }
}
