/*
 * Robolectric tests for the two language choosers and for starting in a chosen language. One
 * chooser is a dialog fragment with two columns and the other is a sheet with three. The choosers
 * are checked for which row is highlighted, found by the background fill colour of its row. They
 * are also checked for whether the listener receives a language after the positive button but not
 * after the negative one. A last test stores a language in preferences and reads the locale of a
 * freshly started home activity.
 */
package com.caldazo.todo.ui.picker

import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.caldazo.money.task.todo.list.meow.R
import com.caldazo.todo.startHome
import com.caldazo.todo.ui.sheet.SheetLanguage
import com.caldazo.walkr.util.ColorUtils
import com.caldazo.walkr.util.PrefsUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LanguagePickerTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own home activity and
     * `chosen` starts as null.
     */
    private val home = startHome().get()
    private var chosen: String? = null

    /** The number of highlighted rows in each column. */
    private fun highlighted(root: View, vararg columns: Int) = columns.map { id ->
        val column = root.findViewById<ViewGroup>(id)
        (0 until column.childCount).map { column.getChildAt(it) }.filter {
            (it.background as GradientDrawable).color?.defaultColor == ColorUtils.themeColor(2, 0)
        }.size
    }

    /**
     * Each call builds a new picker that starts on "fr" and whose listener writes into `chosen`,
     * then returns the root view of the shown fragment.
     */
    private fun showPicker(): View {
        LanguagePicker().apply {
            setSelectedLanguage("fr")
            setListener(object : LanguagePicker.LanguageSelectListener {
                override fun onSelect(language: String) {
                    chosen = language
                }
            })
        }.show(home.supportFragmentManager, LanguagePicker::class.java.simpleName)
        // `show` commits the fragment transaction asynchronously, so the looper must run before
        // the fragment has a view; without it `requireView` would throw.
        shadowOf(Looper.getMainLooper()).idle()
        // The picker is found again by the same simple-name tag it was shown under.
        return home.supportFragmentManager.findFragmentByTag(LanguagePicker::class.java.simpleName)!!.requireView()
    }

    @Test
    fun pickerHighlightsInTwoColumnsAndHandsOverOnlyOnConfirm() {
        var root = showPicker()
        // "fr" is the twelfth language: last row of the right column.
        assertEquals(listOf(0, 1), highlighted(root, R.id.left_container, R.id.right_container))
        // Tapping a row in the left column moves the single highlight there, so the right column
        // drops to zero.
        root.findViewById<ViewGroup>(R.id.left_container).getChildAt(1).performClick() // "zh-cn"
        assertEquals(listOf(1, 0), highlighted(root, R.id.left_container, R.id.right_container))
        // The negative button must close the picker without calling the listener.
        root.findViewById<View>(R.id.button_negative).performClick()
        assertNull(chosen)

        // A new picker starts again from "fr", so the earlier tap on "zh-cn" has no effect here.
        root = showPicker()
        root.findViewById<ViewGroup>(R.id.right_container).getChildAt(4).performClick() // "ja"
        root.findViewById<View>(R.id.button_positive).performClick()
        assertEquals("ja", chosen)
    }

    @Test
    fun sheetHighlightsInThreeColumnsAndHandsOverOnlyOnConfirm() {
        // The sheet starts on "en", which sits in the middle column, and its callback records the
        // pick.
        val sheet = SheetLanguage(home, "en") { chosen = it }
        sheet.show(home)
        val columns = intArrayOf(R.id.left_container, R.id.middle_container, R.id.right_container)
        assertEquals(listOf(0, 1, 0), highlighted(sheet, *columns))
        sheet.findViewById<ViewGroup>(R.id.right_container).getChildAt(3).performClick() // "fr"
        assertEquals(listOf(0, 0, 1), highlighted(sheet, *columns))
        sheet.findViewById<View>(R.id.button_negative).performClick()
        assertNull(chosen)

        // The same sheet instance is shown again for the confirming half of the test.
        sheet.show(home)
        sheet.findViewById<ViewGroup>(R.id.left_container).getChildAt(2).performClick() // "ru"
        sheet.findViewById<View>(R.id.button_positive).performClick()
        assertEquals("ru", chosen)
    }

    @Test
    fun activitiesStartInTheChosenLanguage() {
        // The preference is written before `startHome`, so the new activity reads "ja" while it is
        // created.
        PrefsUtils.putString("key_language", "ja")
        val next = startHome().get()
        assertEquals("ja", next.resources.configuration.locales[0].language)
        // Robolectric keeps the changed resources for the next test class; a start in the system language resets them
        PrefsUtils.putString("key_language", "system_language")
        startHome()
    }
}
