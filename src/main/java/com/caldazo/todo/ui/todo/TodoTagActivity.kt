package com.caldazo.todo.ui.todo

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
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

class TodoTagActivity : BaseListActivity() {
    /**
     * Starts as the serialized tag from the intent and is replaced by each non-null value from
     * vm.tagById, so later reads see the stored version.
     */
    lateinit var tag: Tag
    lateinit var vm: TodoViewModel

    companion object {
        private const val MENU_OFFSET_X = 0

        /**
         * Among the grouping screens, this is the only one whose sort menu offers all four keys,
         * including date and priority.
         */
        private fun onSortClick(activity: TodoTagActivity, view: View) {
            val model = arrayListOf(
                "todo_sort_date",
                "todo_sort_priority",
                "todo_sort_book",
                "todo_sort_none"
            )
            val popMenu = PopSelectSort(activity, model)
            // The current vm.sortStyle value is handed to the popup as the selection, with the
            // same offsets the date and priority screens use.
            PopMenu.show(
                popMenu,
                activity,
                view,
                SortMenuCallback(activity),
                activity.vm.sortStyle().value,
                MENU_OFFSET_X,
                16
            )
        }
    }

    override fun getToolbarColor(): Int = ThemeContextHolder.getInstance().themeColor()

    override fun getStatusBarColor(): Int = ThemeContextHolder.getInstance().themeColor()

    override fun getLayoutRes(): Int = R.layout.activity_todo_group

    override fun setupViews() {
        vm =
            ViewModelProvider(this, factory()).get(TodoViewModel::class.java)
        vm.sortStyle().setValue("todo_sort_none")
        // The intent must carry a serializable Tag under "key_tag". A missing extra makes the cast
        // throw before any view in this method is touched.
        tag = intent.getSerializableExtra("key_tag") as Tag
        val groupNameView = findViewById<TextView>(R.id.group_name)

        findViewById<TextView>(R.id.empty_title).setText(R.string.todo_empty)
        findViewById<TextView>(R.id.empty_content).setText(R.string.todo_empty_content)
        // Keep the title in sync with the stored tag
        vm
            .tagById(tag.id)
            .observe(
                this,
                Observer { tag ->
                    tag?.let {
                        // Only non-null emissions are applied, so a null one leaves the previous
                        // tag and heading in place. The field is updated as well as the text
                        // because loadData filters by tag.id and the delete action uses tag.
                        this@TodoTagActivity.tag = tag
                        groupNameView.text = this@TodoTagActivity.tag.name
                    }
                }
            )
        findViewById<View>(R.id.menu_sort).setOnClickListener { onSortClick(this, it) }
        findViewById<View>(R.id.menu_close).setOnClickListener { finish() }

        // The trailing lambda passed to showTagMenu deletes the current tag through the repository
        // and then finishes, so the screen does not stay open on a removed tag.
        findViewById<View>(R.id.menu_more)
            .setOnClickListener { v ->
                TodoMenuUtil.showTagMenu(
                    this@TodoTagActivity,
                    v
                ) {
                    vm.repository().deleteTag(tag)
                    finish()
                }
            }
    }

    override fun loadData() {
        val emptyView = findViewById<View>(R.id.empty_container)
        Obs.observe4(this, vm.sortStyle(), vm.undoneTodos(), vm.doneTodos(), vm.tags(), object : Obs.Callback4 {
            override fun onChanged(value1: Any?, value2: Any?, value3: Any?, value4: Any?) {
                val orderStr = value1 as String
                @Suppress("UNCHECKED_CAST")
                val undoneTodos = value2 as List<TodoBean>
                @Suppress("UNCHECKED_CAST")
                val doneTodos = value3 as List<TodoBean>
                @Suppress("UNCHECKED_CAST")
                val tags = value4 as List<Tag>
                TodoListUtils.bindTags(undoneTodos, tags)
                TodoListUtils.bindTags(doneTodos, tags)
                // tag.id is read on every callback, so filtering follows the latest tag from
                // tagById rather than only the copy from the intent.
                val filteredUndoneTodos =
                    TodoListUtils.filterByTag(tag.id, undoneTodos)
                val filteredDoneTodos =
                    TodoListUtils.filterByTag(tag.id, doneTodos)
                val todoPresenterItems = ArrayList<PresenterModel>()
                todoPresenterItems.addAll(
                    TodoListUtils.buildTodoItems(
                        filteredUndoneTodos,
                        orderStr,
                        this@TodoTagActivity
                    )
                )
                todoPresenterItems.addAll(
                    TodoListUtils.buildDoneItems(this@TodoTagActivity, filteredDoneTodos)
                )
                // An empty result shows the empty view with no footer. Any row hides it and
                // appends a single footer at the end.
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
        })
    }

    private class SortMenuCallback(private val activity: TodoTagActivity) : PopMenu.Listener {
        override fun onSelected(value: Any?) {
            // The selected key is written into sortStyle, which observe4 watches, so the list is
            // rebuilt with it as orderStr.
            val order = value as String
            activity.vm.sortStyle().setValue(order)
        }

        /**
         * Multi-select results are not used here.
         */
        override fun onSelectedList(modelList: List<Any?>) {}
    }
}
