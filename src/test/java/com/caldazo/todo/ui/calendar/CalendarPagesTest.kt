package com.caldazo.todo.ui.calendar

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.widget.TextView
import com.caldazo.todo.database.entity.Book
import com.caldazo.walkr.idleMainUntil
import java.util.GregorianCalendar
import android.view.View
import android.view.ViewGroup
import com.caldazo.money.task.todo.list.meow.R
import com.caldazo.todo.database.bean.TodoBean
import com.caldazo.todo.page
import com.caldazo.todo.seedTodos
import com.caldazo.todo.shown
import com.caldazo.todo.dataSource
import com.caldazo.todo.startHome
import com.caldazo.todo.texts
import com.caldazo.todo.ui.todo.TodoDetailActivity
import com.caldazo.walkr.util.formatDate
import com.caldazo.walkr.util.getWeekdayIndex
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class CalendarPagesTest {

    @Test
    fun aDayWithTodosOpensItsPopupOngoingFirstAndATodoOpensItsDetail() {
        seedTodos()
        val activity = startHome().get()
        val month = page(activity, R.id.month_pager)!!
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val counted = { cell: View -> cell.findViewById<View>(R.id.item_count_bg).visibility == View.VISIBLE }
        (shown(month) { it.id == R.id.item_corner_bg && !counted(it.parent as View) }[0].parent as View).performClick()
        assertNull(app.latestPopupWindow)

        (shown(month) { it.id == R.id.item_count }[0].parent.parent as View).performClick()
        val popup = app.latestPopupWindow.contentView
        // title, book, sub-todo; the complete todo after the ongoing one, in gray
        assertEquals(listOf("write", "Work", "outline", "sent", "Home"), texts(popup))
        // The ongoing row is drawn at full alpha and the complete row is dimmed to 0.7.
        assertEquals(listOf(1f, 0.7f), shown(popup) { it.id == R.id.todo_container }.map { it.alpha })
        // write carries the urgent tag and sent has none.
        assertEquals(listOf(1, 0), shown(popup) { it.id == R.id.tag_container }.map { (it as ViewGroup).childCount })

        shown(popup) { it.id == R.id.content_container }[0].performClick()
        assertFalse(app.latestPopupWindow.isShowing)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(TodoDetailActivity::class.java.name, started.component!!.className)
        val todo = started.getSerializableExtra("key_todo") as TodoBean
        val detail = Robolectric.buildActivity(TodoDetailActivity::class.java, started).setup().get()
        assertEquals(
            listOf("write", "Work", formatDate(todo.planTime!!, "yyyy-MM-dd HH:mm"), "No priority", "urgent"),
            texts(detail.window.decorView)
        )
    }

    @Test
    fun aMonthFromThe15thCountsItsLastDayAndARebuiltPageLeavesTheOldViewsBehind() {
        val app = RuntimeEnvironment.getApplication()
        // Written to the default preferences file before the home screen starts, so the pages read
        // 15 as the month's first day.
        app.getSharedPreferences(app.packageName + "_preferences", Context.MODE_PRIVATE).edit().putInt("key_month_start_day", 15).commit()
        val src = dataSource()
        val work = Book(src.insertBook(Book(name = "Work")))
        val february14 = GregorianCalendar(2026, Calendar.FEBRUARY, 14, 9, 0).time
        src.insertTodo(TodoBean(work).apply { title = "pay"; planTime = february14 })
        val activity = startHome().get()
        // 10 February 2026 lies in the month from 15 January to 14 February: 31 days, where February has 28
        val fragment = BannerMonthFragment().apply {
            arguments = Bundle().apply { putSerializable("key_date", GregorianCalendar(2026, Calendar.FEBRUARY, 10).time) }
        }
        val counts = { texts(fragment.requireView(), R.id.item_count) }
        val transaction = { activity.supportFragmentManager.beginTransaction() }
        // commitNow adds the fragment at once, but its cells are built off the main thread, so the
        // test waits for the dates.
        transaction().add(android.R.id.content, fragment).commitNow()
        idleMainUntil { texts(fragment.requireView(), R.id.item_date).isNotEmpty() }
        val dates = texts(fragment.requireView(), R.id.item_date)
        assertEquals(listOf("15", "14", 31), listOf(dates.first(), dates.last(), dates.size))
        assertEquals(listOf("1"), counts())

        // Kept so the test can later show that views dropped by detach stop updating.
        val oldCount = shown(fragment.requireView()) { it.id == R.id.item_count }[0] as TextView
        transaction().detach(fragment).commitNow()
        transaction().attach(fragment).commitNow()
        idleMainUntil { counts().isNotEmpty() }
        // The insert notifies observers, and only the rebuilt view recounts to 2.
        src.insertTodo(TodoBean(work).apply { title = "file"; planTime = february14 })
        idleMainUntil { counts() == listOf("2") }
        assertEquals("1", oldCount.text)
    }

    @Test
    fun weekStartsOnTheConfiguredDayAndATapSelectsTheDay() {
        val app = RuntimeEnvironment.getApplication()
        app.getSharedPreferences(app.packageName + "_preferences", Context.MODE_PRIVATE).edit().putInt("key_first_day_of_week", Calendar.MONDAY).commit()
        val activity = startHome().get()
        val week = page(activity, R.id.week_pager)!!
        val days = listOf("Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun")
        // With Monday set as the first day, the week headers and the month's first seven texts
        // both start on Mon.
        assertEquals(days, texts(week, R.id.item_week))
        assertEquals(days, texts(page(activity, R.id.month_pager)!!).take(7))

        val cells = shown(week) { it.id == R.id.item_corner_bg }
        val color = { i: Int -> (cells[i].background as GradientDrawable).color!!.defaultColor }
        // Today's index in a Monday-first week matches the cell order; today starts out selected,
        // so its colour is the selected colour.
        val today = getWeekdayIndex(Calendar.MONDAY, Date())
        val selected = color(today)
        (cells[(today + 1) % 7].parent.parent as View).performClick()
        // The tapped next day, wrapping from Sunday to Monday through % 7, now has the selected
        // colour.
        assertEquals(selected, color((today + 1) % 7))
        // selected, today and another day each look different
        assertEquals(3, setOf(color((today + 1) % 7), color(today), color((today + 2) % 7)).size)
    }
}
