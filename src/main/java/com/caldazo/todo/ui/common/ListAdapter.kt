package com.caldazo.todo.ui.common

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.caldazo.money.task.todo.list.meow.R
import com.caldazo.todo.database.bean.TodoBean
import com.caldazo.todo.database.entity.Book
import com.caldazo.todo.database.entity.Tag
import com.caldazo.todo.database.entity.Todo
import com.caldazo.todo.ui.popup.SubTodoObserver
import com.caldazo.todo.util.IconLoader
import com.caldazo.walkr.presenter.BasePresenter
import com.caldazo.walkr.presenter.PresenterAdapter
import com.caldazo.walkr.presenter.PresenterModel
import com.caldazo.walkr.theme.ThemeContextHolder
import com.caldazo.walkr.theme.ThemeIcon
import com.caldazo.walkr.theme.ThemeRectRelativeLayout
import com.caldazo.walkr.theme.ThemeTextView
import com.caldazo.walkr.util.ColorUtils
import com.caldazo.walkr.util.ViewInflater
import com.caldazo.walkr.view.DarkIconView
import com.caldazo.walkr.view.DarkTextView
import com.caldazo.walkr.view.RoundImageView

/** The app's list rows: todos (with or without sub-todos), the list footer, and the book and tag manager rows. */
class ListAdapter : PresenterAdapter() {

    override fun getLayoutId(viewType: Int): Int = when (viewType) {
        ColorUtil.footerViewType() -> R.layout.list_footer
        ViewType.tagManager() -> R.layout.pop_entry_text
        else -> R.layout.pop_todo_item
    }

    /**
     * Must agree with getLayoutId case by case, since each presenter looks up ids that only its
     * layout has.
     */
    override fun createPresenter(viewType: Int): BasePresenter = when (viewType) {
        ColorUtil.footerViewType() -> object : BasePresenter() {
            override fun render(model: PresenterModel) {}
        }
        ViewType.tagManager() -> ManagerPresenter()
        else -> TodoPresenter()
    }

    /** A todo as the calendar's day popup shows it; complete todos in gray. */
    private class TodoPresenter : BasePresenter() {
        override fun render(model: PresenterModel) {
            val todo = model.data as TodoBean
            val ongoing = todo.state == Todo.STATE_ONGOING
            val theme = ThemeContextHolder.getInstance()
            val color = if (ongoing) todo.book.color else theme.getGrayColor()
            val title = view.findViewById<ThemeTextView>(R.id.title)
            // An empty title shows a placeholder string in colour mode 7, the mode SubTodoObserver
            // also gives done lines.
            if (todo.title.isEmpty()) {
                title.setColorMode(7)
                title.setText(R.string.todo_empty_title)
            } else {
                title.setColorMode(5)
                title.text = todo.title
            }
            view.findViewById<DarkTextView>(R.id.book_name).apply { text = todo.book.name; setDisableDark(!ongoing) }
            view.findViewById<DarkIconView>(R.id.repeat_icon).setDisableDark(!ongoing)
            view.findViewById<RoundImageView>(R.id.todo_icon).apply { IconLoader.loadIcon(this, todo.book.imgName); setGray(!ongoing) }
            view.findViewById<ThemeIcon>(R.id.priority_icon).apply {
                visibility = if (todo.priority == Todo.PRIORITY_NORMAL) View.GONE else View.VISIBLE
                setImageResId(TodoListUtils.getPriorityIcon(todo.priority))
            }
            view.findViewById<View>(R.id.repeat_bg).visibility = if (todo.repeat == Todo.REPEAT_NONE) View.GONE else View.VISIBLE
            val container = view.findViewById<ThemeRectRelativeLayout>(R.id.todo_container)
            container.alpha = if (ongoing) 1f else 0.7f
            // Ongoing rows get the book colour at alpha 0.15 in dark mode and 0.3 otherwise;
            // complete rows get the theme's dark colour.
            container.setFixedColor(
                if (ongoing) ColorUtils.withAlpha(if (theme.isDarkMode()) 0.15f else 0.3f, color) else theme.getDarkColor()
            )
            for (id in intArrayOf(R.id.todo_icon_container, R.id.book_name_bg, R.id.repeat_bg)) {
                view.findViewById<ThemeRectRelativeLayout>(id).setFixedColor(color)
            }
            val tagContainer = view.findViewById<LinearLayout>(R.id.tag_container)
            tagContainer.removeAllViews()
            for (tag in todo.tags) {
                val chip = ViewInflater.inflate(tagContainer, R.layout.todo_item_tag, false)
                chip.findViewById<RoundImageView>(R.id.tag_icon).apply { IconLoader.loadIcon(this, tag.imgName); setGray(!ongoing) }
                chip.findViewById<ThemeRectRelativeLayout>(R.id.tag_bg).setFixedColor(if (ongoing) tag.color else color)
                tagContainer.addView(chip)
            }
            SubTodoObserver(view.findViewById(R.id.sub_todo_container), todo, todo.book.color).onChanged(todo.subTodos)
        }
    }

    /** A book or tag row of the manager pickers: its icon on its colour, and its name. */
    private class ManagerPresenter : BasePresenter() {
        override fun render(model: PresenterModel) {
            val row = model.data
            // Rows of this type must hold a Book or a Tag; anything else fails the Tag cast.
            val (name, color, imgName) = if (row is Book) Triple(row.name, row.color, row.imgName) else (row as Tag).let { Triple(it.name, it.color, it.imgName) }
            val icon = view.findViewById<ThemeIcon>(R.id.item_icon)
            icon.setBackgroundColor(color)
            IconLoader.loadIcon(icon, imgName)
            view.findViewById<TextView>(R.id.item_name).text = name
        }
    }
}
