package com.caldazo.todo.ui.todo

import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.caldazo.money.task.todo.list.meow.R
import com.caldazo.todo.database.bean.TodoBean
import com.caldazo.todo.database.entity.Tag
import com.caldazo.todo.ui.base.BaseListActivity
import com.caldazo.todo.ui.common.ColorUtil
import com.caldazo.todo.ui.common.TodoListUtils
import com.caldazo.todo.ui.popup.PopSelectSort
import com.caldazo.todo.ui.todo.vm.TodoViewModel
import com.caldazo.walkr.popup.PopMenu
import com.caldazo.walkr.theme.ThemeContextHolder
import com.caldazo.walkr.util.Obs
import com.caldazo.walkr.presenter.PresenterModel

class TodoDateActivity : BaseListActivity() {
    lateinit var dateStyle: String
    lateinit var vm: TodoViewModel

    companion object {
        private const val MENU_OFFSET_X = 0

        private fun onSortClick(activity: TodoDateActivity, view: View) {
            val model = arrayListOf(
                "todo_sort_priority",
                "todo_sort_book",
                "todo_sort_none"
            )
            val popMenu = PopSelectSort(activity, model)
            // The current sort style is passed as the selection. MENU_OFFSET_X and 16 are the
            // menu's offsets in dp.
            PopMenu.show(popMenu, activity, view, SortMenuCallback(activity), activity.vm.sortStyle().value, MENU_OFFSET_X, 16)
        }
    }

    override fun getToolbarColor(): Int = ThemeContextHolder.getInstance().themeColor()

    override fun getStatusBarColor(): Int = ThemeContextHolder.getInstance().themeColor()

    override fun getLayoutRes(): Int = R.layout.activity_todo_group

    override fun setupViews() {
        vm = ViewModelProvider(this, factory()).get(TodoViewModel::class.java)
        vm.sortStyle()
            .setValue("todo_sort_none")
        // The intent must carry a "key_date_style" string. If it is absent, casting null to String
        // throws and the screen fails during setup.
        dateStyle = intent.getStringExtra("key_date_style") as String

        findViewById<TextView>(R.id.empty_title).setText(R.string.todo_empty)
        findViewById<TextView>(R.id.empty_content).setText(R.string.todo_empty_content)
        val groupNameView = findViewById<TextView>(R.id.group_name)

        groupNameView.text = TodoListUtils.dateStyleName(this, dateStyle)
        findViewById<View>(R.id.menu_sort).setOnClickListener { onSortClick(this, it) }
        findViewById<View>(R.id.menu_more).visibility = View.GONE
        findViewById<View>(R.id.menu_close).setOnClickListener { finish() }
    }

    override fun loadData() {
        val emptyView = findViewById<View>(R.id.empty_container)
        Obs.observe4(
            this,
            vm.sortStyle(),
            vm.undoneTodos(),
            vm.doneTodos(),
            vm.tags(),
            object : Obs.Callback4 {
                override fun onChanged(value1: Any?, value2: Any?, value3: Any?, value4: Any?) {
                    val orderStr = value1 as String
                    @Suppress("Unchecked_CAST")
                    val undoneTodos = value2 as List<TodoBean>
                    @Suppress("Unchecked_CAST")
                    val doneTodos = value3 as List<TodoBean>
                    @Suppress("Unchecked_CAST")
                    val tags = value4 as List<Tag>

                    // Both full lists pass through bindTags before filterByDate and the item
                    // builders see them.
                    TodoListUtils.bindTags(undoneTodos, tags)
                    TodoListUtils.bindTags(doneTodos, tags)

                    val filteredUndoneTodos =
                        TodoListUtils.filterByDate(dateStyle, undoneTodos)
                    val filteredDoneTodos = TodoListUtils.filterByDate(
                        dateStyle,
                        doneTodos
                    )

                    val todoPresenterItems = ArrayList<PresenterModel>()
                    // Only buildTodoItems is given orderStr, so the chosen sort style reaches the
                    // undone part directly; buildDoneItems gets just the activity and the filtered
                    // done list.
                    todoPresenterItems.addAll(
                        TodoListUtils.buildTodoItems(
                            filteredUndoneTodos,
                            orderStr,
                            this@TodoDateActivity
                        )
                    )
                    todoPresenterItems.addAll(
                        TodoListUtils.buildDoneItems(this@TodoDateActivity, filteredDoneTodos)
                    )

                    // The empty view and the footer never appear together. When neither builder
                    // returns an item, the empty view shows and no footer is added. When either
                    // returns at least one, the empty view hides and the footer becomes the last
                    // item.
                    if (todoPresenterItems.isEmpty()) {
                        emptyView.visibility = View.VISIBLE
                    } else {
                        emptyView.visibility = View.GONE
                        // Trailing footer item
                        todoPresenterItems.add(
                            PresenterModel(
                                null,
                                ColorUtil.footerViewType(),
                                null,
                                null
                            )
                        )
                    }

                    adapter.setItems(todoPresenterItems)
                }
            }
        )
    }

    private class SortMenuCallback(private val activity: TodoDateActivity) : PopMenu.Listener {
        /**
         * value is the chosen style string. Writing it into sortStyle lets observe4 deliver it to
         * onChanged as value1, which rebuilds the list.
         */
        override fun onSelected(value: Any?) {
            val order = value as String
            activity.vm.sortStyle().value = order
        }

        override fun onSelectedList(modelList: List<Any?>) {}
    }
}
