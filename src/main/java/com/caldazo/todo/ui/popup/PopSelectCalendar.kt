/*
 * Offers a popup list of three fixed integer choices, 0, 1 and 2, each shown with its own icon and
 * label. loadData supplies the three values, createItemView maps a value to its icon and string,
 * and the selection is kept as plain integers compared by value. applyColors and bindItem switch a
 * row between its marked and unmarked look.
 */
package com.caldazo.todo.ui.popup

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.caldazo.money.task.todo.list.meow.R
import com.caldazo.walkr.popup.PopMenu
import com.caldazo.walkr.theme.ThemeIcon
import com.caldazo.walkr.theme.ThemeRectRelativeLayout
import com.caldazo.walkr.theme.ThemeTextView
import com.caldazo.walkr.util.ViewInflater

class PopSelectCalendar(context: Context) : PopMenu<Int>(context) {
    override fun loadData() {
        val list = ArrayList<Int>()
        // The values are codes, not positions: createItemView and the selection both match on the
        // number itself, so the order here only sets display order.
        list.add(0)
        list.add(1)
        list.add(2)
        setItems(list)
    }

    override fun isSelected(model: Int): Boolean {
        val type = model
        for (index: Int in selected) {
            // Kotlin's == on Int compares values, so boxed entries in selected still match.
            if (index == type) {
                return true
            }
        }
        return false
    }

    override fun deselect(model: Int) {
        val type = model
        for (index: Int in selected) {
            if (index == type) {
                // Kotlin's remove takes an element, not a position (that would be removeAt), so
                // this removes the first value equal to index and then stops iterating.
                selected.remove(index)
                return
            }
        }
    }

    override fun applyColors(view: View, model: Int) {
        // Selected rows use background mode 2 and text mode 0 and show the check mark;
        // bindItem reverses all three.
        view.findViewById<ThemeRectRelativeLayout>(R.id.item_bg).setColorMode(2)
        view.findViewById<ThemeTextView>(R.id.item_name).setColorMode(0)
        view.findViewById<View>(R.id.item_select).visibility=View.VISIBLE
    }

    override fun bindItem(view: View, model: Int) {
        view.findViewById<ThemeRectRelativeLayout>(R.id.item_bg).setColorMode(1)
        view.findViewById<ThemeTextView>(R.id.item_name).setColorMode(5)
        view.findViewById<View>(R.id.item_select).visibility=View.GONE
    }

    override fun createItemView(model: Int): ViewGroup {
        val type = model
        val itemView = ViewInflater.inflate(popListView, R.layout.pop_select_text, false) as ViewGroup
        // The icon view may be a ThemeIcon or a plain ImageView, and each needs its own setter;
        // any other view type is left untouched.
        val iconRef = itemView.findViewById<View>(R.id.item_icon)
        // 0: 日视图, 1: 周视图, 其他: 月视图
        when (type) {
            0 -> {
                if (iconRef is ThemeIcon) {
                    iconRef.setImageResId(R.drawable.icon_dark_mode)
                } else if (iconRef is ImageView) {
                    iconRef.setImageResource(R.drawable.icon_dark_mode)
                }
            }
            1 -> {
                if (iconRef is ThemeIcon) {
                    iconRef.setImageResId(R.drawable.icon_week)
                } else if (iconRef is ImageView) {
                    iconRef.setImageResource(R.drawable.icon_week)
                }
            }
            else -> {
                if (iconRef is ThemeIcon) {
                    iconRef.setImageResId(R.drawable.icon_date)
                } else if (iconRef is ImageView) {
                    iconRef.setImageResource(R.drawable.icon_date)
                }
            }
        }
        // The label follows the same three-way split as the icon, so a value such as 5 would also
        // get the month label.
        itemView.findViewById<TextView>(R.id.item_name).text = when (type) {
            0 -> {
                context.getString(R.string.calendar_day)
            }
            1 -> {
                context.getString(R.string.calendar_week)
            }
            else -> {
                context.getString(R.string.calendar_month)
            }
        }
        // Every row starts unselected; applyColors is what shows the mark.
        itemView.findViewById<View>(R.id.item_select).visibility=View.GONE
        return itemView
    }
}
