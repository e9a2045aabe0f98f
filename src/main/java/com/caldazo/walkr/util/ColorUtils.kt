package com.caldazo.walkr.util

import android.graphics.Color
import com.caldazo.walkr.theme.ThemeManager

object ColorUtils {

    /** [color] with its alpha set to [alpha] (0..1). */
    fun withAlpha(alpha: Float, color: Int): Int =
        Color.argb((alpha * 255).toInt(), Color.red(color), Color.green(color), Color.blue(color))

    /**
     * The theme colour of a colour mode, as the themed views' setColorMode uses them; a mode without
     * one gives [fallback]. Modes: 0 paper (text on the theme colour, cards), 1 light block,
     * 2 theme colour (selected), 4 mark on a selected block, 5 ink (text, today's block), 6 mark on
     * today's block, 7 dim text, 8 theme tint (today, a switch that is on), 9 a switch's off knob.
     * Night mode swaps paper and ink and darkens the blocks.
     */
    fun themeColor(mode: Int, fallback: Int): Int {
        val manager = ThemeManager.getInstance()
        val night = manager.isNightMode()
        val paper = if (night) 0xFF1E1E1E.toInt() else Color.WHITE
        val ink = if (night) 0xFFE6E6E6.toInt() else 0xFF333333.toInt()
        return when (mode) {
            0 -> paper
            1 -> if (night) 0xFF2C2C30.toInt() else 0xFFF1F2F6.toInt()
            2, 6 -> manager.getAccentColor()
            4, 5 -> ink
            7 -> 0xFF9E9E9E.toInt()
            8 -> withAlpha(0.3f, manager.getAccentColor())
            9 -> 0xFFBDBDBD.toInt()
            else -> fallback
        }
    }
}
