package com.caldazo.todo.ui.popup

import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import com.caldazo.money.task.todo.list.meow.R
import com.caldazo.todo.database.bean.TodoBean
import com.caldazo.todo.ui.common.TodoListUtils

/** Shows in [row]'s item_num how many of the observed todos have [priority]. */
class PriorityEntryBinder(private val priority: Int, private val row: ViewGroup) : Observer<List<TodoBean>> {
    override fun onChanged(t: List<TodoBean>) {
        row.findViewById<TextView>(R.id.item_num).text = TodoListUtils.filterByPriority(priority, t).size.toString()
    }
}
