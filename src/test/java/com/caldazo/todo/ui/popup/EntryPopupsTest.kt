/*
 * Tests the book, tag, priority and date entry popups and the book and tag picker dialogs on the
 * home activity, using data inserted through the data source. `show` opens a popup the way the app
 * does and returns its rows. `texts` turns each row into its name followed by its count when the
 * row has one, so a book row reads "Work 2". Picks reach `picks` through one shared listener, and
 * the add-name dialogs are reached as the latest shown dialog.
 */
package com.caldazo.todo.ui.popup

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.caldazo.money.task.todo.list.meow.R
import com.caldazo.todo.database.bean.TodoBean
import com.caldazo.todo.database.entity.Book
import com.caldazo.todo.database.entity.Tag
import com.caldazo.todo.database.entity.Todo
import com.caldazo.todo.dataSource
import com.caldazo.todo.startHome
import com.caldazo.todo.ui.picker.BookPicker
import com.caldazo.todo.ui.picker.TagPicker
import com.caldazo.walkr.base.BasePicker
import com.caldazo.walkr.popup.PopMenu
import com.caldazo.walkr.util.ViewInflater
import com.caldazo.walkr.util.addDays
import com.caldazo.walkr.util.isSameMonth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import android.os.Looper
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class EntryPopupsTest {

    private val src by lazy { dataSource() }
    private val home by lazy { startHome().get() }
    /**
     * Collects every value passed to `onSelected`; list selections are ignored.
     */
    private val picks = ArrayList<Any?>()
    private val listener = object : PopMenu.Listener {
        override fun onSelected(value: Any?) { picks.add(value) }
        override fun onSelectedList(modelList: List<Any?>) {}
    }

    /**
     * Runs the tasks queued on the main looper, so posted view updates and fragment transactions
     * take effect before anything is asserted.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Shows [menu] at the week pager as the app shows popups; returns its rows (the add row last). */
    private fun show(menu: PopMenu<*>, selection: Any? = null): List<View> {
        // `selection` marks a row as already chosen when the popup opens.
        PopMenu.show(menu, home, home.findViewById(R.id.week_pager), listener, selection, 0, 8)
        idle()
        // The rows are the direct children of the popup's list; for books and tags the last child
        // is the add row.
        val list = menu.findViewById<ViewGroup>(R.id.pop_list)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * `item_num` may be absent, so `listOfNotNull` drops it and a row without a count reads as
     * just its name, for example "Add book".
     */
    private fun texts(rows: List<View>) = rows.map { row ->
        listOfNotNull(row.findViewById<TextView>(R.id.item_name).text, row.findViewById<TextView?>(R.id.item_num)?.text).joinToString(" ")
    }

    /**
     * The picker is shown with no tag, so it is used only through the returned list view.
     */
    private fun showPicker(picker: BasePicker): RecyclerView {
        picker.show(home.supportFragmentManager, null)
        idle()
        return picker.requireView().findViewById(R.id.recycler_view)
    }

    /**
     * Reads only the rows the RecyclerView has attached, not every item in its adapter.
     */
    private fun names(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.item_name).text.toString() }

    /** Types [name] into the open add dialog and confirms; returns the dialog. */
    private fun confirmName(name: String) = ShadowDialog.getLatestDialog().apply {
        // Typed into the latest dialog, so an add dialog must already be open.
        findViewById<EditText>(R.id.add_name_edit).setText(name)
        findViewById<View>(R.id.button_positive).performClick()
    }

    @Test
    fun eachPopupListsItsRowsWithTheirCountsOfOngoingTodos() {
        val work = Book(src.insertBook(Book(name = "Work")), "Work")
        src.insertBook(Book(name = "Home"))
        val urgent = Tag(src.insertTag(Tag(name = "urgent")), "urgent")
        src.insertTag(Tag(name = "later"))
        val today = Date()
        val tomorrow = addDays(1, today)
        src.insertTodo(TodoBean(work, listOf(urgent)).apply { title = "a"; planTime = today; priority = Todo.PRIORITY_HIGH })
        src.insertTodo(TodoBean(work).apply { title = "b"; planTime = tomorrow; priority = Todo.PRIORITY_LOW })
        src.insertTodo(TodoBean(work, listOf(urgent)).apply { title = "c"; planTime = today; priority = Todo.PRIORITY_HIGH; state = Todo.STATE_COMPLETE })

        // Every book is listed with its count even when zero, and the add row comes last.
        assertEquals(listOf("Work 2", "Home 0", "Add book"), texts(show(PopEntryBook(home))))
        assertEquals(listOf("urgent 1", "later 0", "Add tag"), texts(show(PopEntryTag(home))))
        assertEquals(listOf("High priority 1", "Medium priority 0", "Low priority 1", "No priority 0"), texts(show(PopEntryPriority(home))))
        // On the last day of a month, tomorrow falls in the next month, so "This month" counts
        // only "a", giving 1 instead of 2.
        val month = if (isSameMonth(today, tomorrow)) 2 else 1
        assertEquals(listOf("Today 1", "Tomorrow 1", "Next 7 days 2", "This month $month"), texts(show(PopEntryDate(home))))
    }

    @Test
    fun aTapPicksARowAndATapOnTheSelectedRowDeselectsIt() {
        val work = Book(src.insertBook(Book(name = "Work")), "Work")
        val popup = PopEntryBook(home)
        // The preselection carries only the id, so the popup has to match the selected book by id.
        val row = show(popup, Book(work.id))[0]
        // The first tap hits the already selected row and deselects it: nothing stays selected and
        // nothing is reported.
        row.performClick()
        assertTrue(popup.selected.isEmpty() && picks.isEmpty())
        // The second tap selects the book again and reports it once.
        row.performClick()
        assertEquals(listOf(work.id), popup.selected.map { it.id })
        assertEquals(listOf(work.id), picks.map { (it as Book).id })
    }

    @Test
    fun aBookAddedInThePopupShowsInThePopupAndTheManagerAndAnEmptyNameIsRefused() {
        show(PopEntryBook(home)).last().performClick()
        // An empty name is refused: the dialog stays open, the name field gets an animation and no
        // book is stored.
        val dialog = confirmName("")
        assertNotNull(dialog.findViewById<EditText>(R.id.add_name_edit).animation)
        assertTrue(dialog.isShowing)
        assertTrue(src.books().isEmpty())

        // A valid name closes the dialog, and the new book shows both in the popup (count 0) and
        // in the book picker.
        assertFalse(confirmName("Trips").isShowing)
        assertEquals(listOf("Trips 0", "Add book"), texts(show(PopEntryBook(home))))
        assertEquals(listOf("Trips"), names(showPicker(BookPicker())))
    }

    @Test
    fun aTagAddedInTheManagerShowsInTheManagerAndThePopup() {
        val picker = TagPicker()
        val list = showPicker(picker)
        // Here the tag is added through the picker's add row instead of a popup.
        picker.requireView().findViewById<View>(R.id.add_container).performClick()
        confirmName("urgent")
        // The looper runs so the picker's list shows the new tag before its names are read.
        idle()
        assertEquals(listOf("urgent"), names(list))
        assertEquals(listOf("urgent 0", "Add tag"), texts(show(PopEntryTag(home))))
    }

    @Test
    fun aDraggedOrderIsSavedAndShownOnReopeningAndTheListStopsAtSevenAndAHalfRows() {
        // Eight books, so the book list is long enough to reach its height cap.
        val books = (1..8).map { "b$it" }
        books.forEach { src.insertBook(Book(name = it)) }
        listOf("t1", "t2").forEach { src.insertTag(Tag(name = it)) }
        // Moving the first row onto the last gives b2 to b8 and then b1 for books, and t2 then t1
        // for two tags.
        for ((picker, expected) in listOf(BookPicker() to books.drop(1) + "b1", TagPicker() to listOf("t2", "t1"))) {
            val list = showPicker(picker)
            // What ItemTouchHelper does in a drag: the first row is moved onto the last, then the drag ends.
            val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }
                .get(list.getItemDecorationAt(0)) as ItemTouchHelper.Callback
            val dragged = list.findViewHolderForAdapterPosition(0)!!
            callback.onMove(list, dragged, list.findViewHolderForAdapterPosition(expected.size - 1)!!)
            // `clearView` ends the drag, as ItemTouchHelper does when the finger lifts.
            callback.clearView(list, dragged)
            picker.dismiss()
            idle()
            // A new picker is opened, so the expected order has to come from stored data rather
            // than the old adapter.
            val reopened = showPicker(if (picker is BookPicker) BookPicker() else TagPicker())
            assertEquals(expected, names(reopened))
        }
        val list = showPicker(BookPicker())
        // The list height stops at seven and a half 50 dp rows; if `dpToPx` gives 100, the height
        // is 750 px.
        assertEquals((ViewInflater.dpToPx(home, 50f) * 7.5).toInt(), list.layoutParams.height)
    }
}
