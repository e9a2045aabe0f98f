package com.caldazo.todo.ui.popup

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.caldazo.money.task.todo.list.meow.R
import com.caldazo.todo.database.entity.Todo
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

class PopEntryPriority(context: Context) : PopMenu<Int>(context) {

    override fun createItemView(model: Int): ViewGroup {
        val priority = model
        // 加载item view布局
        val itemLayout = ViewInflater.inflate(popListView, R.layout.pop_entry_text, false) as ViewGroup
        // 更新icon
        val icon = itemLayout.findViewById<ThemeIcon>(R.id.item_icon)
        icon.setImageResId(TodoListUtils.getPriorityIcon(priority))
        // 更新名字
        val nameText = itemLayout.findViewById<TextView>(R.id.item_name)
        nameText.text = TodoListUtils.priorityName(context, priority)
        // 注册数据监听器
        val todoViewModel: TodoViewModel =
            if (context is PVmOwner) ViewModelProvider(
                context as FragmentActivity,
                (context as PVmOwner).factory()
            ).get(TodoViewModel::class.java)
            else ViewModelProvider(context as FragmentActivity).get(TodoViewModel::class.java)
        todoViewModel.undoneTodos().observeWith(rowsOwner, PriorityEntryBinder(priority, itemLayout))
        return itemLayout
    }

    override fun isSelected(model: Int): Boolean {
        val priority = model
        selected.forEach {
            if (it == priority) return true
        }
        return false
    }

    override fun loadData() {
        val list = ArrayList<Int>()
        // Rows appear in this order, so normal comes last, after low.
        list.add(Todo.PRIORITY_HIGH)
        list.add(Todo.PRIORITY_MIDDLE)
        list.add(Todo.PRIORITY_LOW)
        list.add(Todo.PRIORITY_NORMAL)
        setItems(list)
    }

    override fun deselect(model: Int) {
        val priority = model
        selected.forEach {
            if (it == priority) {
                // Only the first equal entry is removed. The return ends the loop right after the
                // removal, so iteration does not continue over the changed collection.
                selected.remove(it)
                return
            }
        }
    }

    override fun applyColors(view: View, model: Int) {
        val bg: ThemeRectRelativeLayout = view.findViewById(R.id.item_bg)
        // Row theming is overridden: the background takes the theme highlight color, and both name
        // and item_num use color mode 0.
        bg.setFixedColor(ThemeContextHolder.getInstance().getHighlightColor())
        val name: ThemeTextView = view.findViewById(R.id.item_name)
        name.setColorMode(0)
        val num: ThemeTextView = view.findViewById(R.id.item_num)
        num.setColorMode(0)
    }

    override fun bindItem(view: View, model: Int) {
    }
}
