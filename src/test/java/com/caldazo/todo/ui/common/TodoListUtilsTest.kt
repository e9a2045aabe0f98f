package com.caldazo.todo.ui.common

import com.caldazo.todo.config.Config
import com.caldazo.todo.database.bean.TodoBean
import com.caldazo.todo.database.entity.Todo
import com.caldazo.walkr.util.addDays
import com.caldazo.walkr.util.getMonthEnd
import com.caldazo.walkr.util.getMonthStart
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class TodoListUtilsTest {
    private fun bean(title: String, plan: Date?, priority: Int = Todo.PRIORITY_NORMAL) =
        TodoBean().apply { this.title = title; planTime = plan; this.priority = priority }

    @Test
    fun dateStylesTakeTheirDaysUpToTheEdges() {
        val today = Date()
        val monthStart = getMonthStart(Config.monthStartDay(), today)
        val monthEnd = getMonthEnd(Config.monthStartDay(), today)
        fun keeps(style: String, vararg days: Date?) = days.map { TodoListUtils.filterByDate(style, listOf(bean("", it))).isNotEmpty() }
        assertEquals(listOf(false, true, false), keeps("DATE_STYLE_TOMORROW", today, addDays(1, today), addDays(2, today)))
        assertEquals(
            listOf(false, true, true, false, false),
            keeps("DATE_STYLE_7DAYS", addDays(-1, today), today, addDays(6, today), addDays(7, today), null)
        )
        // Month bounds come from the configured month start day, and both ends are inclusive.
        assertEquals(listOf(false, true, true, false), keeps("DATE_STYLE_MONTH", addDays(-1, monthStart), monthStart, monthEnd, addDays(1, monthEnd)))
    }

    @Test
    fun ongoingTodosSortByPlanDateUndatedLastOrByPriorityHighFirst() {
        val today = Date()
        val todos = listOf(
            bean("undated", null, Todo.PRIORITY_LOW), bean("later", addDays(2, today), Todo.PRIORITY_HIGH),
            bean("sooner", today, Todo.PRIORITY_MIDDLE)
        )
        fun titles(order: String) =
            TodoListUtils.buildTodoItems(todos, order, RuntimeEnvironment.getApplication()).map { (it.data as TodoBean).title }
        assertEquals(listOf("sooner", "later", "undated"), titles("todo_sort_date"))
        assertEquals(listOf("later", "sooner", "undated"), titles("todo_sort_priority"))
    }
}
