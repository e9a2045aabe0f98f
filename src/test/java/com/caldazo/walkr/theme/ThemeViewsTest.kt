/*
 * Draws theme-aware views into bitmaps with native graphics and checks their colours against the
 * theme manager and ColorUtils. The checks cover the gradient's edge in day and night mode, the
 * switch box's on and off looks with a fixed colour attribute, and the tab switch's block. The
 * theme manager is shared across tests, so night mode is reset after each one.
 */
package com.caldazo.walkr.theme

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import com.caldazo.walkr.R
import com.caldazo.walkr.base.ThemeActivity
import com.caldazo.walkr.util.ColorUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ThemeViewsTest {

    /**
     * Each test gets a fresh activity, since JUnit makes a new instance of the test class for
     * every test method.
     */
    private val activity = Robolectric.buildActivity(ThemeActivity::class.java).setup().get()

    /** The theme manager lives as long as the test process. */
    @After
    fun dayMode() = ThemeManager.getInstance().setNightMode(false)

    @Test
    fun gradientFollowsTheTheme() {
        val bitmap = draw(ThemeGradientView(activity), 100)
        val manager = ThemeManager.getInstance()
        // Pixel (50, 10) is the horizontal middle, near the top of the 100-pixel-tall view; the
        // expected colour is read from the manager after each mode change, so no colour value is
        // fixed in the test.
        assertEquals(manager.getEdgeColor(), bitmap.getPixel(50, 10))
        manager.setNightMode(true)
        // A new view is drawn after the switch to night mode, so the check does not rely on an
        // existing view reacting to the change.
        assertEquals(manager.getEdgeColor(), draw(ThemeGradientView(activity), 100).getPixel(50, 10))
    }

    @Test
    fun switchBoxShowsItsOnAndOffLook() {
        // "#ff0000" equals Color.RED, which the on state must show on the right part, with the
        // left part at 0.3 alpha of that colour.
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.fixed_color, "#ff0000").build()
        val box = ThemeSwitchBox(activity, attrs)
        val right = box.findViewById<View>(R.id.switch_right)
        assertEquals(View.VISIBLE, box.findViewById<View>(R.id.off).visibility)
        // In the off state the right part takes themeColor(9, 0) rather than the fixed colour.
        assertEquals(ColorUtils.themeColor(9, 0), color(right))
        box.setEnable(true)
        assertEquals(View.VISIBLE, box.findViewById<View>(R.id.on).visibility)
        assertEquals(View.INVISIBLE, box.findViewById<View>(R.id.off).visibility)
        assertEquals(Color.RED, color(right))
        assertEquals(ColorUtils.withAlpha(0.3f, Color.RED), color(box.findViewById(R.id.switch_left)))
        box.setEnable(false)
        assertEquals(View.VISIBLE, box.findViewById<View>(R.id.off).visibility)
        // This draw only shows that the off state renders without throwing; it has no pixel
        // assertion.
        draw(box, 40)
    }

    @Test
    fun tabSwitchDrawsAThemeBlock() {
        // (50, 20) is the centre of the 100 by 40 view.
        assertEquals(ColorUtils.themeColor(1, 0), draw(ThemeTabSwtich(activity), 40).getPixel(50, 20))
    }

    private fun color(view: View): Int? = (view.background as GradientDrawable).color?.defaultColor

    /**
     * Measures at exact sizes and lays out before drawing; without layout the view would have zero
     * size and draw nothing into the fresh ARGB bitmap.
     */
    private fun draw(view: View, height: Int): Bitmap {
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 100, height)
        return Bitmap.createBitmap(100, height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
    }
}
