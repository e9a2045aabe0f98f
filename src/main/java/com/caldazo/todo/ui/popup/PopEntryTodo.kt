package com.caldazo.todo.ui.popup

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.caldazo.money.task.todo.list.meow.R
import com.caldazo.todo.database.bean.TodoBean
import com.caldazo.todo.database.entity.Tag
import com.caldazo.todo.database.entity.Todo
import com.caldazo.todo.ui.common.TodoListUtils
import com.caldazo.todo.ui.todo.TodoDetailActivity
import com.caldazo.todo.ui.todo.vm.TodoViewModel
import com.caldazo.todo.util.IconLoader
import com.caldazo.walkr.popup.PopMenu
import com.caldazo.walkr.presenter.PVmOwner
import com.caldazo.walkr.theme.ThemeContextHolder
import com.caldazo.walkr.theme.ThemeIcon
import com.caldazo.walkr.theme.ThemeRectRelativeLayout
import com.caldazo.walkr.theme.ThemeTextView
import com.caldazo.walkr.util.ColorUtils
import com.caldazo.walkr.util.Obs
import com.caldazo.walkr.util.ViewInflater
import com.caldazo.walkr.util.observeWith
import com.caldazo.walkr.view.DarkIconView
import com.caldazo.walkr.view.DarkTextView
import com.caldazo.walkr.view.RoundImageView
import java.util.Date

@SuppressLint("ViewConstructor")
class PopEntryTodo(private val context: Context, private val date: Date) : PopMenu<TodoBean>(context) {
    override fun getHeaderHeight(): Int {
        return ViewInflater.dpToPx(context, 28f)
    }

    /**
     * At 52 per row, 316 holds a little over six rows, or five and a half once the 28 of the
     * header is counted.
     */
    override fun getMaxHeight(): Int {
        return ViewInflater.dpToPx(context, 316f)
    }

    override fun getItemHeight(): Int {
        return ViewInflater.dpToPx(context, 52f)
    }

    override fun loadData() {
        val todoViewModel = if (getContext() is PVmOwner) {
            ViewModelProvider(getContext() as FragmentActivity, (getContext() as PVmOwner).factory())[TodoViewModel::class.java]
        } else {
            ViewModelProvider(getContext() as FragmentActivity)[TodoViewModel::class.java]
        }
        // The subscription lasts while the popup shows, and the list is rebuilt from all three
        // sources each time the callback runs.
        Obs.observe(menuOwner, todoViewModel.undoneTodos(), todoViewModel.doneTodos(), todoViewModel.tags()) { todoBeans, doneBeans, tags ->
            TodoListUtils.bindTags(todoBeans, tags)
            // Tags are bound on the full lists before filtering, so every row that is kept already
            // carries them for createItemView.
            TodoListUtils.bindTags(doneBeans, tags)
            val todoDay = ArrayList<TodoBean>()
            todoDay.addAll(TodoListUtils.filterInRange(todoBeans, date, date))
            todoDay.addAll(TodoListUtils.filterInRange(doneBeans, date, date))
            if (todoDay.isEmpty()) {
                this.dismiss()
            } else {
                this.setItems(todoDay)
            }
        }
    }

    override fun isSelected(model: TodoBean): Boolean {
        val todo = model
        for (t: Todo in selected) {
            if (t.id == todo.id) {
                return true
            }
        }
        return false
    }

    override fun deselect(model: TodoBean) {
        val todo = model
        // Only the first entry with that id is removed; returning right after remove stops the
        // loop from advancing over the changed collection.
        for (t: Todo in selected) {
            if (t.id == todo.id) {
                selected.remove(t)
                return
            }
        }
    }

    override fun createItemView(model: TodoBean): ViewGroup {
        val todo = model
        val itemView = ViewInflater.inflate(popListView, R.layout.pop_todo_item, false) as ViewGroup
        val color = todo.book.color
        // Alpha is 0.15 in dark mode and 0.3 in light mode; only the container uses this, while
        // the icon box and badges get the full color.
        val bgColor = if (ThemeContextHolder.getInstance().isDarkMode()) {
            ColorUtils.withAlpha(0.15f, color)
        } else {
            ColorUtils.withAlpha(0.3f, color)
        }
        val grayColor = ThemeContextHolder.getInstance().getGrayColor()
        val darkColor = ThemeContextHolder.getInstance().getDarkColor()
        val bookName = itemView.findViewById<DarkTextView>(R.id.book_name)
        val bookBg = itemView.findViewById<ThemeRectRelativeLayout>(R.id.book_name_bg)
        val icon = itemView.findViewById<RoundImageView>(R.id.todo_icon)
        val repeatIcon = itemView.findViewById<DarkIconView>(R.id.repeat_icon)
        // 设置图标
        IconLoader.loadIcon(icon, todo.book.imgName)
        val todoTitle = itemView.findViewById<ThemeTextView>(R.id.title)
        // An empty title shows a placeholder string in another color mode rather than a blank
        // line.
        if (todo.title.length == 0) {
            todoTitle.setColorMode(7)
            todoTitle.setText(R.string.todo_empty_title)
        } else {
            todoTitle.setColorMode(5)
            todoTitle.text = todo.title
        }
        bookName.text = todo.book.name
        val priorityIcon = itemView.findViewById<ThemeIcon>(R.id.priority_icon)
        // Normal priority hides the icon, and a value matching none of the four constants leaves
        // it visible with the layout's own image.
        priorityIcon.visibility = View.VISIBLE
        if (todo.priority == Todo.PRIORITY_HIGH) {
            priorityIcon.setImageResId(R.drawable.icon_priority_high)
        } else if (todo.priority == Todo.PRIORITY_MIDDLE) {
            priorityIcon.setImageResId(R.drawable.icon_priority_middle)
        } else if (todo.priority == Todo.PRIORITY_LOW) {
            priorityIcon.setImageResId(R.drawable.icon_priority_low)
        } else if (todo.priority == Todo.PRIORITY_NORMAL) {
            priorityIcon.visibility = View.GONE
        }
        val repeatBg = itemView.findViewById<ThemeRectRelativeLayout>(R.id.repeat_bg)
        if (todo.repeat == Todo.REPEAT_NONE) {
            repeatBg.visibility = View.GONE
        } else {
            repeatBg.visibility = View.VISIBLE
        }
        val todoContainer = itemView.findViewById<ThemeRectRelativeLayout>(R.id.todo_container)
        // 非进行中的事项显示为灰色
        if (todo.state == Todo.STATE_ONGOING) {
            todoContainer.alpha = 1.0f
            icon.setGray(false)
            bookName.setDisableDark(false)
            repeatIcon.setDisableDark(false)
            // item背景使用账本颜色的透明色
            todoContainer.setFixedColor(bgColor)
            itemView.findViewById<ThemeRectRelativeLayout>(R.id.todo_icon_container).setFixedColor(color)
            bookBg.setFixedColor(color)
            repeatBg.setFixedColor(color)
        } else {
            // Any state other than ongoing, not only done, gets 0.7 alpha and the theme's dark and
            // gray colors in place of the book color.
            todoContainer.alpha = 0.7f
            icon.setGray(true)
            bookName.setDisableDark(true)
            repeatIcon.setDisableDark(true)
            todoContainer.setFixedColor(darkColor)
            itemView.findViewById<ThemeRectRelativeLayout>(R.id.todo_icon_container).setFixedColor(grayColor)
            bookBg.setFixedColor(grayColor)
            repeatBg.setFixedColor(grayColor)
        }
        val tagContainer = itemView.findViewById<LinearLayout>(R.id.tag_container)
        tagContainer.removeAllViews()
        val todoViewModel = if (getContext() is PVmOwner) {
            ViewModelProvider(getContext() as FragmentActivity, (getContext() as PVmOwner).factory())[TodoViewModel::class.java]
        } else {
            ViewModelProvider(getContext() as FragmentActivity)[TodoViewModel::class.java]
        }
        for (tag: Tag in todo.tags) {
            val tagItem = ViewInflater.inflate(tagContainer, R.layout.todo_item_tag, false) as ViewGroup
            val tagIcon = tagItem.findViewById<RoundImageView>(R.id.tag_icon)
            IconLoader.loadIcon(tagIcon, tag.imgName)
            // Chips follow the row state: ongoing rows use each tag's own color, and all others
            // use the gray color with a grayed icon.
            if (todo.state == Todo.STATE_ONGOING) {
                tagIcon.setGray(false)
                tagItem.findViewById<ThemeRectRelativeLayout>(R.id.tag_bg).setFixedColor(tag.color)
            } else {
                tagIcon.setGray(true)
                tagItem.findViewById<ThemeRectRelativeLayout>(R.id.tag_bg).setFixedColor(grayColor)
            }
            tagContainer.addView(tagItem)
        }
        // 观察子事项列表
        val subContainer = itemView.findViewById<LinearLayout>(R.id.sub_todo_container)
        todoViewModel.subTodos(todo.id).observeWith(rowsOwner, SubTodoObserver(subContainer, todo, color))
        itemView.findViewById<View>(R.id.content_container).setOnClickListener {
            val intent = Intent(context, TodoDetailActivity::class.java)
            intent.putExtra("key_todo", todo)
            context.startActivity(intent)
            dismiss()
        }
        return itemView
    }
}
