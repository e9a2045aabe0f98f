package com.caldazo.todo.ui.popup

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.caldazo.money.task.todo.list.meow.R
import com.caldazo.todo.ui.common.TodoListUtils
import com.caldazo.todo.ui.todo.vm.TodoViewModel
import com.caldazo.walkr.popup.PopMenu
import com.caldazo.walkr.theme.ThemeContextHolder
import com.caldazo.walkr.theme.ThemeIcon
import com.caldazo.walkr.theme.ThemeRectRelativeLayout
import com.caldazo.walkr.theme.ThemeTextView
import com.caldazo.walkr.util.ViewInflater
import com.caldazo.walkr.util.observeWith
import com.caldazo.walkr.presenter.PVmOwner

class PopEntryDate(context: Context) : PopMenu<String>(context) {

    override fun isSelected(model: String): Boolean {
        selected.forEach {
            if (it == model) return true
        }
        return false
    }

    override fun loadData() {
        val styles = ArrayList<String>()
        styles.add("DATE_STYLE_TODAY")
        styles.add("DATE_STYLE_TOMORROW")
        styles.add("DATE_STYLE_7DAYS")
        styles.add("DATE_STYLE_MONTH")
        setItems(styles)
    }

    override fun createItemView(model: String): ViewGroup {
        val style = model
        val container = ViewInflater.inflate(popListView, R.layout.pop_entry_text, false) as ViewGroup

        // Any key not listed here, including DATE_STYLE_MONTH, falls through to icon_date.
        container.findViewById<ThemeIcon>(R.id.item_icon).setImageResId(when (style) {
            "DATE_STYLE_TODAY" -> R.drawable.icon_dark_mode
            "DATE_STYLE_TOMORROW" -> R.drawable.icon_dark_night
            "DATE_STYLE_7DAYS" -> R.drawable.icon_week
            else -> R.drawable.icon_date
        })
        container.findViewById<TextView>(R.id.item_name).text = TodoListUtils.dateStyleName(context, style)
        // The ViewModel lookup matches the book popup: the context must be a FragmentActivity, and
        // a PVmOwner supplies its own factory.
        val vm = if (context is PVmOwner) {
            ViewModelProvider(context as FragmentActivity, (context as PVmOwner).factory())[TodoViewModel::class.java]
        } else {
            ViewModelProvider(context as FragmentActivity)[TodoViewModel::class.java]
        }
        vm.undoneTodos().observeWith(rowsOwner, DateStyleObserver(container, style))
        return container
    }

    override fun deselect(model: String) {
        // The first equal key is removed and the method returns, so the loop never continues over
        // the changed collection.
        selected.forEach {
            if (it == model) {
                selected.remove(it)
                return
            }
        }
    }

    override fun applyColors(view: View, model: String) {
        view.findViewById<ThemeRectRelativeLayout>(R.id.item_bg).setFixedColor(ThemeContextHolder.getInstance().getBackgroundColor())
        view.findViewById<ThemeTextView>(R.id.item_name).setColorMode(0)
        view.findViewById<ThemeTextView>(R.id.item_num).setColorMode(0)
    }

    override fun bindItem(view: View, model: String) {}
}
