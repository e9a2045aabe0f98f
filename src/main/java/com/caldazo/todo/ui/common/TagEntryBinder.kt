package com.caldazo.todo.ui.common

import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import com.caldazo.money.task.todo.list.meow.R
import com.caldazo.todo.database.bean.TodoBean
import com.caldazo.todo.database.entity.Tag

/** Shows in [row]'s item_num how many of the observed todos carry [tag]. */
class TagEntryBinder(private val tag: Tag, private val row: ViewGroup) : Observer<List<TodoBean>> {
    override fun onChanged(t: List<TodoBean>) {
        row.findViewById<TextView>(R.id.item_num).text = TodoListUtils.filterByTag(tag.id, t).size.toString()
    }
}
