/*
 * Draws a themed on/off switch from two colored rectangles plus separate on and off views inflated
 * from layout_switch_box. updateColors picks colors from the enabled flag and the night mode. It
 * uses the optional fixed_color and fixed_night_color attributes when they are set and theme
 * colors otherwise, then shows the matching on or off view. The view registers with ThemeManager
 * while it is constructed, so changes to the theme name or night mode recolor it at once.
 */
package com.caldazo.walkr.theme

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.caldazo.walkr.R
import com.caldazo.walkr.util.ColorUtils

class ThemeSwitchBox @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle), ThemeManager.ThemeChangeListener {

  private val switchLeft: ThemeRectColorView
  private val switchRight: ThemeRectColorView
  private val offView: View
  private val onView: View
  /**
   * Starts false, so a new switch shows the off state until setEnable(true) is called.
   */
  private var enabled = false
  // -1024 means no fixed color was set
  private var fixedColor = -1024
  private var fixedNightColor = -1024

    init {
        val root = LayoutInflater.from(context).inflate(R.layout.layout_switch_box, this, true)
        switchLeft = root.findViewById<ThemeRectColorView>(R.id.switch_left)
        switchRight = root.findViewById<ThemeRectColorView>(R.id.switch_right)
        offView = root.findViewById(R.id.off)
        onView = root.findViewById(R.id.on)

        val a = context.obtainStyledAttributes(attrs, R.styleable.ThemeSwitchBox)
        // getColor returns the default when the attribute is absent, so an unset attribute leaves
        // the -1024 marker in place.
        fixedColor = a.getColor(R.styleable.ThemeSwitchBox_fixed_color, -1024)
        fixedNightColor = a.getColor(R.styleable.ThemeSwitchBox_fixed_night_color, -1024)
        a.recycle()
        // Called after the attributes are read, so the first draw already uses any fixed colors.
        updateColors()
        ThemeManager.getInstance().addListener(this)
    }

  fun setEnable(enable: Boolean) {
    enabled = enable
    updateColors()
  }

  private fun updateColors() {
    if (enabled) {
        if (ThemeManager.getInstance().isNightMode()) {
            if (fixedNightColor != -1024) {
                // The left rectangle gets the fixed color passed through withAlpha(0.3f), and the
                // right one gets the color unchanged.
                switchLeft.setFixedColor(ColorUtils.withAlpha(0.3f, fixedNightColor))
                switchRight.setFixedColor(fixedNightColor)
            } else {
                // With no fixed color, day and night use the same themeColor arguments, so any
                // difference between the modes comes from ColorUtils.
                switchLeft.setFixedColor(ColorUtils.themeColor(8, 0))
                switchRight.setFixedColor(ColorUtils.themeColor(2, 0))
            }
        } else {
            if (fixedColor != -1024) {
                switchLeft.setFixedColor(ColorUtils.withAlpha(0.3f, fixedColor))
                switchRight.setFixedColor(fixedColor)
            } else {
                switchLeft.setFixedColor(ColorUtils.themeColor(8, 0))
                switchRight.setFixedColor(ColorUtils.themeColor(2, 0))
            }
        }
        // INVISIBLE, not GONE, keeps both views' space reserved, so toggling does not change the
        // switch's measured size.
        offView.visibility = View.INVISIBLE
        onView.visibility = View.VISIBLE
    } else {
        // In the off state the fixed colors are ignored and the same theme colors are used in both
        // day and night mode.
        switchLeft.setFixedColor(ColorUtils.themeColor(5, 0))
        switchRight.setFixedColor(ColorUtils.themeColor(9, 0))
        offView.visibility = View.VISIBLE
        onView.visibility = View.INVISIBLE
    }
}

    override fun onThemeNameChanged(themeName: String) {
        // Both theme callbacks simply recompute every color from the current state.
        updateColors()
    }

    override fun onNightModeChanged(isNight: Boolean) {
        updateColors()
    }
}
