package com.caldazo.todo.ui.popup

import android.graphics.drawable.ColorDrawable
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import com.caldazo.todo.database.bean.TodoBean
import com.caldazo.todo.database.entity.Todo
import com.caldazo.walkr.theme.ThemeContextHolder
import com.caldazo.walkr.theme.ThemeTextView
import com.caldazo.walkr.util.ViewInflater

/**
 * Lists a todo's sub-todos under its row in the day popup, one line each behind a mark in the book's
 * [color]; done ones, or all once the todo is done, in gray.
 */
class SubTodoObserver(private val container: LinearLayout, private val todo: TodoBean, private val color: Int) : Observer<List<Todo>> {
    override fun onChanged(value: List<Todo>) {
        container.removeAllViews()
        val context = container.context
        val size = ViewInflater.dpToPx(context, 8f)
        for (sub in value) {
            val done = todo.state == Todo.STATE_COMPLETE || sub.state == Todo.STATE_COMPLETE
            val line = ThemeTextView(context)
            line.text = sub.title
            line.textSize = 12f
            line.setColorMode(if (done) 7 else 5)
            val mark = ColorDrawable(if (done) ThemeContextHolder.getInstance().getGrayColor() else color)
            mark.setBounds(0, 0, size, size)
            line.setCompoundDrawables(mark, null, null, null)
            line.compoundDrawablePadding = size
            line.setPadding(ViewInflater.dpToPx(context, 20f), 0, 0, size / 2)
            container.addView(line)
        }
    }
}
