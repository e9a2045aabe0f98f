package com.caldazo.todo.ui.todo

import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.caldazo.money.task.todo.list.meow.R
import com.caldazo.todo.database.bean.TodoBean
import com.caldazo.todo.database.entity.Tag
import com.caldazo.todo.ui.base.BaseListActivity
import com.caldazo.todo.ui.common.ColorUtil
import com.caldazo.todo.ui.common.TodoListUtils
import com.caldazo.todo.ui.todo.vm.TodoViewModel
import com.caldazo.walkr.theme.ThemeContextHolder
import com.caldazo.walkr.theme.ThemeToolbar
import com.caldazo.walkr.util.Obs
import com.caldazo.walkr.presenter.PresenterModel

class DoneActivity : BaseListActivity() {
    override fun getToolbarColor(): Int = ThemeContextHolder.getInstance().themeColor()

    override fun getStatusBarColor(): Int = ThemeContextHolder.getInstance().themeColor()

    override fun getLayoutRes(): Int = R.layout.activity_list

    override fun setupViews() {}

    override fun loadData() {
        // The title TextView is found inside the ThemeToolbar by an id from the walkr R class, not
        // this app's R, so it has to be searched under the toolbar.
        findViewById<ThemeToolbar>(R.id.toolbar).findViewById<TextView>(com.caldazo.walkr.R.id.menu_title)
            .setText(R.string.common_complete)
        val mViewModel =
            ViewModelProvider(this, factory()).get(TodoViewModel::class.java)
        Obs.observe2(
            this,
            mViewModel.doneTodos(),
            mViewModel.tags(),
            object : Obs.Callback2 {
                override fun onChanged(value1: Any?, value2: Any?) {
                    @Suppress("Unchecked_CAST")
                    val todos = value1 as List<TodoBean>
                    @Suppress("Unchecked_CAST")
                    val tags = value2 as List<Tag>
                    TodoListUtils.bindTags(todos, tags)

                    val presenterItems = ArrayList<PresenterModel>()

                    for (todo in todos) {
                        val type =
                            if (todo.subTodos.isEmpty()) ColorUtil.todoViewType() else ColorUtil.todoWithSubsViewType()
                        presenterItems.add(PresenterModel(todo, type, null, null))
                    }

                    // Trailing footer item
                    presenterItems.add(
                        PresenterModel(
                            null,
                            ColorUtil.footerViewType(),
                            null,
                            null
                        )
                    )

                    adapter.setItems(presenterItems)
                }
            }
        )
    }
}
