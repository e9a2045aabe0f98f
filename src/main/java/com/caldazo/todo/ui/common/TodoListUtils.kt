package com.caldazo.todo.ui.common

import android.content.Context
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.caldazo.money.task.todo.list.meow.R
import com.caldazo.todo.config.Config
import com.caldazo.todo.database.bean.TodoBean
import com.caldazo.todo.database.entity.Tag
import com.caldazo.todo.database.entity.Todo
import com.caldazo.todo.ui.todo.vm.TodoViewModel
import com.caldazo.walkr.presenter.PVmOwner
import com.caldazo.walkr.presenter.PresenterModel
import com.caldazo.walkr.util.addDays
import com.caldazo.walkr.util.getMonthEnd
import com.caldazo.walkr.util.getMonthStart
import com.caldazo.walkr.util.startOfDay
import java.util.Date

/** Filters, orders and labels todos for the list screens, the calendar and the entry popups. */
object TodoListUtils {

    /** Gives each todo the matching tags of [tags], in [tags]' order, so renamed or deleted tags show as stored. */
    fun bindTags(todos: List<TodoBean>, tags: List<Tag>) {
        todos.forEach { todo -> todo.tags = tags.filter { tag -> todo.tags.any { it.id == tag.id } } }
    }

    /** Todos whose day lies from [from]'s day to [to]'s day: complete todos on their complete day, others on their plan day. */
    fun filterInRange(todos: List<TodoBean>, from: Date, to: Date): List<TodoBean> {
        val first = startOfDay(from)
        val last = startOfDay(to)
        return todos.filter {
            val time = (if (it.state == Todo.STATE_COMPLETE) it.completeTime else it.planTime) ?: return@filter false
            val day = startOfDay(time)
            !day.before(first) && !day.after(last)
        }
    }

    /** Todos of a date style: today, tomorrow, the 7 days from today, or the current month. */
    fun filterByDate(style: String, todos: List<TodoBean>): List<TodoBean> {
        val today = Date()
        return when (style) {
            "DATE_STYLE_TODAY" -> filterInRange(todos, today, today)
            "DATE_STYLE_TOMORROW" -> addDays(1, today).let { filterInRange(todos, it, it) }
            "DATE_STYLE_7DAYS" -> filterInRange(todos, today, addDays(6, today))
            else -> filterInRange(
                todos, getMonthStart(Config.monthStartDay(), today), getMonthEnd(Config.monthStartDay(), today)
            )
        }
    }

    fun filterByPriority(priority: Int, todos: List<TodoBean>): List<TodoBean> = todos.filter { it.priority == priority }

    fun filterByTag(tagId: Long, todos: List<TodoBean>): List<TodoBean> = todos.filter { todo -> todo.tags.any { it.id == tagId } }

    /** Rows of ongoing todos in [order]: by plan date, by the books' saved order, by priority (high first), or as stored. */
    fun buildTodoItems(todos: List<TodoBean>, order: String, context: Context): List<PresenterModel> {
        val sorted = when (order) {
            "todo_sort_date" -> todos.sortedBy { it.planTime?.time ?: Long.MAX_VALUE }
            "todo_sort_priority" -> todos.sortedByDescending { it.priority }
            "todo_sort_book" -> {
                val vm = ViewModelProvider(context as ViewModelStoreOwner, (context as PVmOwner).factory())[TodoViewModel::class.java]
                val bookIds = vm.repository().books().map { it.id }
                todos.sortedBy { bookIds.indexOf(it.bookId) }
            }
            else -> todos
        }
        return buildDoneItems(context, sorted)
    }

    /** Rows of [todos] as given. */
    fun buildDoneItems(context: Context, todos: List<TodoBean>): List<PresenterModel> = todos.map {
        PresenterModel(it, if (it.subTodos.isEmpty()) ColorUtil.todoViewType() else ColorUtil.todoWithSubsViewType(), context, null)
    }

    fun dateStyleName(context: Context, style: String): CharSequence = context.getString(
        when (style) {
            "DATE_STYLE_TODAY" -> R.string.date_style_today
            "DATE_STYLE_TOMORROW" -> R.string.date_style_tomorrow
            "DATE_STYLE_7DAYS" -> R.string.date_style_7days
            else -> R.string.date_style_month
        }
    )

    fun priorityName(context: Context, priority: Int): CharSequence = context.getString(
        when (priority) {
            Todo.PRIORITY_HIGH -> R.string.priority_high
            Todo.PRIORITY_MIDDLE -> R.string.priority_middle
            Todo.PRIORITY_LOW -> R.string.priority_low
            else -> R.string.priority_normal
        }
    )

    fun getPriorityIcon(priority: Int): Int = when (priority) {
        Todo.PRIORITY_HIGH -> R.drawable.icon_priority_high
        Todo.PRIORITY_MIDDLE -> R.drawable.icon_priority_middle
        Todo.PRIORITY_LOW -> R.drawable.icon_priority_low
        else -> R.drawable.icon_priority_normal
    }
}
