package com.caldazo.todo.ui.setting

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.caldazo.money.task.todo.list.meow.R
import com.caldazo.todo.database.entity.Todo
import com.caldazo.todo.ui.base.BaseActivity
import com.caldazo.todo.ui.todo.vm.TodoViewModel
import com.caldazo.walkr.theme.ThemeTextView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Writes every todo, sub-todos after their todo, to a CSV file in the app's external files and says where. */
class ExportActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val message = ThemeTextView(this)
        // 16dp in pixels; for example, density 2.0 gives 32 px.
        val padding = (16 * resources.displayMetrics.density).toInt()
        message.setPadding(padding, padding, padding, padding)
        setContentView(message)
        val source = ViewModelProvider(this, factory()).get(TodoViewModel::class.java).repository()
        lifecycleScope.launch {
            val (count, file) = withContext(Dispatchers.IO) {
                val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
                // A missing time becomes an empty cell.
                val date = { time: Date? -> time?.let(format::format) ?: "" }
                val rows = source.todos().flatMap { bean ->
                    (listOf<Todo>(bean) + bean.subTodos).map { todo ->
                        listOf(
                            todo.title, bean.book.name, bean.tags.joinToString(" ") { it.name },
                            if (todo.state == Todo.STATE_COMPLETE) "done" else "ongoing",
                            todo.priority.toString(), date(todo.planTime), date(todo.completeTime)
                        )
                    }
                }
                // Uses internal storage when external storage is unavailable; each export
                // overwrites the previous file.
                val file = File(getExternalFilesDir(null) ?: filesDir, "todos.csv")
                val header = listOf("title", "book", "tags", "state", "priority", "plan time", "complete time")
                // Every cell is quoted and inner quotes are doubled, so a"b is written as "a""b";
                // rows end in CRLF.
                file.writeText((listOf(header) + rows).joinToString("") { row ->
                    row.joinToString(",", postfix = "\r\n") { "\"" + it.replace("\"", "\"\"") + "\"" }
                })
                // The header row is not counted.
                rows.size to file
            }
            message.text = getString(R.string.export_done, count, file.path)
        }
    }
}
