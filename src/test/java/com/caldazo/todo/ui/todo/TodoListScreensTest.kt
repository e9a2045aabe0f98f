package com.caldazo.todo.ui.todo

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.caldazo.money.task.todo.list.meow.R
import com.caldazo.todo.dataSource
import com.caldazo.todo.database.bean.TodoBean
import com.caldazo.todo.database.entity.Book
import com.caldazo.todo.database.entity.Tag
import com.caldazo.todo.database.entity.Todo
import com.caldazo.walkr.util.addDays
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class TodoListScreensTest {
    private val src = dataSource()
    private val today = Date()

    private fun todo(title: String, book: Book = Book(src.insertBook(Book(name = "B"))), tags: List<Tag> = emptyList(), set: TodoBean.() -> Unit = {}) =
        src.insertTodo(TodoBean(book, tags).apply { this.title = title; planTime = today; set() })

    /**
     * `setup` takes the activity through create, start and resume, so its views and data are
     * ready.
     */
    private fun <T : Activity> start(cls: Class<T>, extra: Intent.() -> Unit = {}): T =
        Robolectric.buildActivity(cls, Intent(RuntimeEnvironment.getApplication(), cls).apply(extra)).setup().get()

    /** The titles of the rows, laid out as the screen shows them. */
    private fun rows(a: Activity): List<String> {
        val list = a.findViewById<RecyclerView>(R.id.recycler_view)
        // A 4000 px height gives room for every row, so none are left unattached.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 720, 4000)
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView?>(R.id.title)?.text?.toString() }
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** On a 720 px wide screen: Back at the start, Sort at the end or before More where it shows, the title between. */
    private fun assertBar(a: Activity) {
        a.window.decorView.apply {
            measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
            layout(0, 0, 720, 1280)
        }
        val (back, title, sort, more) = listOf(R.id.menu_close, R.id.group_name, R.id.menu_sort, R.id.menu_more).map { a.findViewById<View>(it) }
        val bar = sort.parent as View
        // Sort must end where More begins when More is visible; otherwise it ends at the bar's
        // inner end edge.
        assertEquals(if (more.visibility == View.VISIBLE) more.left else bar.width - bar.paddingEnd, sort.right)
        // Back, title and sort must not overlap, and the title must have a width greater than
        // zero.
        assertTrue(back.right <= title.left && title.left < title.right && title.right <= sort.left)
    }

    @Test
    fun dateScreenListsTheDaysTodosOngoingFirstAndResortsOnAPick() {
        val work = Book(src.insertBook(Book(name = "Work")))
        val home = Book(src.insertBook(Book(name = "Home")))
        todo("home", home)
        todo("work", work) { priority = Todo.PRIORITY_HIGH }
        // Planned three days ago but completed today, so it still belongs to today's list.
        todo("doneToday") { planTime = addDays(-3, today); state = Todo.STATE_COMPLETE; completeTime = today }
        // Planned for today but completed yesterday, so it is expected to stay off today's list,
        // as is "tomorrow".
        todo("doneYesterday") { state = Todo.STATE_COMPLETE; completeTime = addDays(-1, today) }
        todo("tomorrow") { planTime = addDays(1, today) }
        val screen = start(TodoDateActivity::class.java) { putExtra("key_date_style", "DATE_STYLE_TODAY") }
        assertEquals("Today", text(screen, R.id.group_name))
        assertBar(screen)
        assertEquals(listOf("home", "work", "doneToday"), rows(screen))

        screen.findViewById<View>(R.id.menu_sort).performClick()
        // The sort menu is the latest popup window, and its rows sit in the shared pop list.
        val list = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<ViewGroup>(com.caldazo.walkr.R.id.pop_list)
        val sortRows = (0 until list.childCount).map { list.getChildAt(it) }
        assertEquals(listOf("Priority", "Book", "None"), sortRows.map { it.findViewById<TextView>(R.id.item_name).text.toString() })
        // "None" is the sort marked when the screen opens.
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE), sortRows.map { it.findViewById<View>(R.id.item_select).visibility })
        sortRows[1].performClick()
        assertEquals(listOf("work", "home", "doneToday"), rows(screen))
    }

    @Test
    fun priorityScreenShowsTheEmptyViewUntilATodoOfItsPriorityComes() {
        todo("normal")
        val screen = start(TodoPriorityActivity::class.java) { putExtra("key_priority", Todo.PRIORITY_HIGH) }
        assertEquals("High priority", text(screen, R.id.group_name))
        assertBar(screen)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.empty_container).visibility)
        todo("") { priority = Todo.PRIORITY_HIGH; subTodos = listOf(Todo(title = "step")) }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.empty_container).visibility)
        assertEquals(listOf("Untitled"), rows(screen))
        assertEquals("step", (screen.findViewById<ViewGroup>(R.id.sub_todo_container).getChildAt(0) as TextView).text.toString())
    }

    @Test
    fun tagScreenFollowsItsTagAndDeletesIt() {
        // The tag itself goes into the extras, and the screen shows its name as the title.
        val tag = Tag(src.insertTag(Tag(name = "urgent")))
        todo("tagged", tags = listOf(tag))
        todo("done", tags = listOf(tag)) { state = Todo.STATE_COMPLETE; completeTime = today }
        todo("plain")
        val screen = start(TodoTagActivity::class.java) { putExtra("key_tag", tag) }
        assertEquals(listOf("tagged", "done"), rows(screen))
        assertEquals("urgent", text(screen, R.id.group_name))
        assertBar(screen)

        screen.findViewById<View>(R.id.menu_more).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // The first item of the More menu deletes the tag and closes the screen.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.getItem(0))
        assertEquals(emptyList<Tag>(), src.tags())
        assertTrue(screen.isFinishing)
    }

    @Test
    fun doneScreenListsCompleteTodos() {
        todo("open")
        todo("closed") { state = Todo.STATE_COMPLETE; completeTime = today }
        val screen = start(DoneActivity::class.java)
        // This screen shows its title in the library's menu title view instead of the group name
        // used by the other screens.
        assertEquals("Completed", text(screen, com.caldazo.walkr.R.id.menu_title))
        assertEquals(listOf("closed"), rows(screen))
    }
}
