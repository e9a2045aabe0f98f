package com.caldazo.todo.ui.todo

import android.view.View
import android.widget.PopupMenu
import com.caldazo.money.task.todo.list.meow.R

object TodoMenuUtil {
    /** The tag screen's menu at [anchor]; its one item deletes the tag through [onDelete]. */
    fun showTagMenu(activity: TodoTagActivity, anchor: View, onDelete: () -> Unit) {
        PopupMenu(activity, anchor).apply {
            menu.add(R.string.todo_delete_tag)
            setOnMenuItemClickListener { onDelete(); true }
            show()
        }
    }
}
