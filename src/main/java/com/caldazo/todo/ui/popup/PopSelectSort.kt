/*
 * Offers a popup list of sort choices taken from the caller's list of string keys, topped by a
 * titled header. Each row's icon and label come from matching its key against three known keys,
 * with any other key shown as the no-sort choice. Selection keeps the keys themselves and compares
 * them by content, and applyColors and bindItem switch a row between its marked and unmarked look.
 */
package com.caldazo.todo.ui.popup

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.caldazo.money.task.todo.list.meow.R
import com.caldazo.walkr.popup.PopMenu
import com.caldazo.walkr.theme.ThemeIcon
import com.caldazo.walkr.theme.ThemeIndexTextView
import com.caldazo.walkr.theme.ThemeRectRelativeLayout
import com.caldazo.walkr.theme.ThemeTextView
import com.caldazo.walkr.util.ViewInflater

@SuppressLint("ViewConstructor")
class PopSelectSort(context: Context, private val sortList: List<String>) : PopMenu<String>(context) {
    override fun loadData() {
        // Rows appear in the order and number the caller passes; duplicate keys would make
        // duplicate rows that share one selection state, since selection is by value.
        setItems(sortList)
    }

    override fun isSelected(model: String): Boolean {
        val value = model
        for (s: String in selected) {
            // == on String compares content, so a key equal to one in selected matches even if it
            // is a different string object.
            if (s == value) {
                return true
            }
        }
        return false
    }

    override fun deselect(model: String) {
        val value = model
        for (s: String in selected) {
            if (s == value) {
                // Only the first equal key is removed, and returning at once keeps the loop from
                // continuing over the changed collection.
                selected.remove(s)
                return
            }
        }
    }

    override fun applyColors(view: View, model: String) {
        view.findViewById<ThemeRectRelativeLayout>(R.id.item_bg).setColorMode(2)
        view.findViewById<ThemeTextView>(R.id.item_name).setColorMode(0)
        view.findViewById<View>(R.id.item_select).visibility=View.VISIBLE
    }

    override fun bindItem(view: View, model: String) {
        view.findViewById<ThemeRectRelativeLayout>(R.id.item_bg).setColorMode(1)
        view.findViewById<ThemeTextView>(R.id.item_name).setColorMode(5)
        view.findViewById<View>(R.id.item_select).visibility=View.GONE
    }

    override fun createItemView(model: String): ViewGroup {
        val value = model
        val itemView = ViewInflater.inflate(popListView, R.layout.pop_select_text, false) as ViewGroup
        val iconRef = itemView.findViewById<View>(R.id.item_icon)
        // Keys must match these literals exactly, case included; anything else, such as a
        // misspelled key, gets icon_none.
        when (value) {
            "todo_sort_date" -> {
                if (iconRef is ThemeIcon) {
                    iconRef.setImageResId(R.drawable.icon_date)
                } else if (iconRef is ImageView) {
                    iconRef.setImageResource(R.drawable.icon_date)
                }
            }
            "todo_sort_book" -> {
                if (iconRef is ThemeIcon) {
                    iconRef.setImageResId(R.drawable.icon_book)
                } else if (iconRef is ImageView) {
                    iconRef.setImageResource(R.drawable.icon_book)
                }
            }
            "todo_sort_priority" -> {
                if (iconRef is ThemeIcon) {
                    iconRef.setImageResId(R.drawable.icon_priority_normal)
                } else if (iconRef is ImageView) {
                    iconRef.setImageResource(R.drawable.icon_priority_normal)
                }
            }
            else -> {
                if (iconRef is ThemeIcon) {
                    iconRef.setImageResId(R.drawable.icon_none)
                } else if (iconRef is ImageView) {
                    iconRef.setImageResource(R.drawable.icon_none)
                }
            }
        }
        // The label uses the same keys as the icon, so an unknown key shows the sort_by_none
        // string beside icon_none.
        itemView.findViewById<TextView>(R.id.item_name).text = when (value) {
            "todo_sort_date" -> {
                context.getString(R.string.sort_by_date)
            }
            "todo_sort_book" -> {
                context.getString(R.string.sort_by_book)
            }
            "todo_sort_priority" -> {
                context.getString(R.string.sort_by_priority)
            }
            else -> {
                context.getString(R.string.sort_by_none)
            }
        }
        // Rows start without the check mark until applyColors runs.
        itemView.findViewById<View>(R.id.item_select).visibility=View.GONE
        return itemView
    }

    override fun createHeaderView(): View {
        // The header is inflated from the context rather than into popListView, and its title is
        // the sort_by string.
        val headerView = ViewInflater.inflate(context, R.layout.pop_menu_header) as ViewGroup
        headerView.findViewById<ThemeIndexTextView>(R.id.header_name).text = context.getString(R.string.sort_by)
        return headerView
    }
}
