package com.caldazo.todo.ui.todo

import android.os.Bundle
import android.widget.TextView
import com.caldazo.money.task.todo.list.meow.R
import com.caldazo.todo.database.bean.TodoBean
import com.caldazo.todo.ui.base.BaseActivity
import com.caldazo.todo.ui.common.TodoListUtils
import com.caldazo.walkr.util.formatDate

/** Shows the todo given under "key_todo": its title, book, plan time, priority and tags. */
class TodoDetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_todo_detail)
        val todo = intent.getSerializableExtra("key_todo") as TodoBean
        findViewById<TextView>(R.id.title).text = todo.title.ifEmpty { getString(R.string.todo_empty_title) }
        findViewById<TextView>(R.id.book_name).text = todo.book.name
        // With no plan time, the field stays blank.
        findViewById<TextView>(R.id.plan_time).text = todo.planTime?.let { formatDate(it, "yyyy-MM-dd HH:mm") } ?: ""
        findViewById<TextView>(R.id.priority_name).text = TodoListUtils.priorityName(this, todo.priority)
        // Tags named Work and Home show as "Work, Home"; with no tags, the field is empty.
        findViewById<TextView>(R.id.tag_names).text = todo.tags.joinToString(", ") { it.name }
    }
}
