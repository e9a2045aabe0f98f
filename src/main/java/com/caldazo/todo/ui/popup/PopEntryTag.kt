package com.caldazo.todo.ui.popup

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.caldazo.money.task.todo.list.meow.R
import com.caldazo.todo.database.entity.Tag
import com.caldazo.todo.ui.common.TagEntryBinder
import com.caldazo.todo.ui.todo.vm.TodoViewModel
import com.caldazo.todo.util.IconLoader
import com.caldazo.walkr.popup.PopMenu
import com.caldazo.walkr.theme.ThemeContextHolder
import com.caldazo.walkr.theme.ThemeRectRelativeLayout
import com.caldazo.walkr.theme.ThemeTextView
import com.caldazo.walkr.util.ColorUtils
import com.caldazo.walkr.util.ViewInflater
import com.caldazo.walkr.util.observeWith
import com.caldazo.walkr.presenter.PVmOwner

class PopEntryTag(context: Context) : PopMenu<Tag>(context) {

    override fun createItemView(model: Tag): ViewGroup {
        val tag = model
        // 加载item view布局
        val itemLayout = ViewInflater.inflate(popListView, R.layout.pop_entry_icon, false) as ViewGroup
        // 更新背景
        val bg = itemLayout.findViewById<ThemeRectRelativeLayout>(R.id.item_bg)
        val bgColor = tag.color
        // The row background is the tag color passed through ColorUtils.withAlpha, with 0.15 in
        // dark mode and 0.3 otherwise. The icon background below takes the tag color unchanged.
        bg.setFixedColor(if (ThemeContextHolder.getInstance().isDarkMode()) ColorUtils.withAlpha(0.15f, bgColor) else ColorUtils.withAlpha(0.3f, bgColor))
        val iconBg = itemLayout.findViewById<ThemeRectRelativeLayout>(R.id.item_icon_bg)
        iconBg.setFixedColor(tag.color)
        // 更新icon
        val icon: View = itemLayout.findViewById(R.id.item_icon)
        // The icon is looked up by the tag's imgName rather than by a resource id.
        IconLoader.loadIcon(icon, tag.imgName)
        // 更新名字
        val nameText = itemLayout.findViewById<TextView>(R.id.item_name)
        nameText.text = tag.name
        // 注册数据监听器
        val todoViewModel: TodoViewModel =
            if (context is PVmOwner) ViewModelProvider(
                context as FragmentActivity,
                (context as PVmOwner).factory()
            ).get(TodoViewModel::class.java)
            else ViewModelProvider(context as FragmentActivity).get(TodoViewModel::class.java)
        // The observer is bound to the shown rows, so it goes when they are replaced or the popup
        // closes. Context must be a FragmentActivity, or the casts throw ClassCastException.
        todoViewModel.undoneTodos().observeWith(rowsOwner, TagEntryBinder(tag, itemLayout))
        return itemLayout
    }

    override fun isSelected(model: Tag): Boolean {
        val tag = model
        selected.forEach {
            // Comparing by id keeps a tag selected when tags() emits new Tag instances for the
            // same rows.
            if (it.id == tag.id) return true
        }
        return false
    }

    override fun createAddView(): View? {
        // Item rows are inflated into popListView, but the add button is inflated from context
        // with no parent. Its click listener receives both the button and this menu.
        val button = ViewInflater.inflate(context, R.layout.pop_menu_add) as ViewGroup
        val name = button.findViewById<TextView>(R.id.item_name)
        name.text = context.getString(R.string.add_tag)
        button.setOnClickListener(AddTagClickListener(button, this))
        return button
    }

    override fun loadData() {
        // 拉取tag数据
        val todoViewModel: TodoViewModel =
            if (context is PVmOwner) ViewModelProvider(
                context as FragmentActivity,
                (context as PVmOwner).factory()
            ).get(TodoViewModel::class.java)
            else ViewModelProvider(context as FragmentActivity).get(TodoViewModel::class.java)
        // Each emission of tags() replaces the whole item list, and a null emission throws at
        // list!!.
        todoViewModel.tags().observe(menuOwner) { list -> setItems(list!!) }
    }

    override fun deselect(model: Tag) {
        val tag = model
        selected.forEach {
            // Only the first entry with the same id is removed, and iteration stops right after
            // the removal.
            if (it.id == tag.id) {
                selected.remove(it)
                return
            }
        }
    }

    override fun applyColors(view: View, model: Tag) {
        val bg: ThemeRectRelativeLayout = view.findViewById(R.id.item_bg)
        // This is the same recoloring as the priority menu: a highlight background, and color mode
        // 0 for both name and item_num.
        bg.setFixedColor(ThemeContextHolder.getInstance().getHighlightColor())
        val name: ThemeTextView = view.findViewById(R.id.item_name)
        name.setColorMode(0)
        val num: ThemeTextView = view.findViewById(R.id.item_num)
        num.setColorMode(0)
    }

    override fun bindItem(view: View, model: Tag) {
    }
}
