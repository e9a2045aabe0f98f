package com.caldazo.todo.ui.popup

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.caldazo.money.task.todo.list.meow.R
import com.caldazo.todo.database.entity.Book
import com.caldazo.todo.ui.search.BookCountBinder
import com.caldazo.todo.ui.setting.BackupObserver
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

class PopEntryBook(context: Context) : PopMenu<Book>(context) {

    override fun isSelected(model: Book): Boolean {
        selected.forEach {
            if (it.id == model.id) return true
        }
        return false
    }

    override fun loadData() {
        // The context must be a FragmentActivity; when it is also a PVmOwner its factory creates
        // the ViewModel, otherwise the default factory is used.
        val vm = if (context is PVmOwner) {
            ViewModelProvider(context as FragmentActivity, (context as PVmOwner).factory())[TodoViewModel::class.java]
        } else {
            ViewModelProvider(context as FragmentActivity)[TodoViewModel::class.java]
        }
        // Every emission of the book list replaces the menu items through setItems.
        vm.books().observe(menuOwner, BackupObserver({ setItems(it) }))
    }

    override fun createItemView(model: Book): ViewGroup {
        val book = model
        val container = ViewInflater.inflate(popListView, R.layout.pop_entry_icon, false) as ViewGroup
        val itemBackground = container.findViewById<ThemeRectRelativeLayout>(R.id.item_bg)
        // The row background is the book color at 15% alpha in dark mode and 30% otherwise, while
        // the icon backdrop below uses the full color.
        itemBackground.setFixedColor(if (ThemeContextHolder.getInstance().isDarkMode()) ColorUtils.withAlpha(0.15f, book.color) else ColorUtils.withAlpha(0.3f, book.color))
        container.findViewById<ThemeRectRelativeLayout>(R.id.item_icon_bg).setFixedColor(book.color)
        IconLoader.loadIcon(container.findViewById(R.id.item_icon), book.imgName)

        container.findViewById<TextView>(R.id.item_name).text = book.name
        val vm = if (context is PVmOwner) {
            ViewModelProvider(context as FragmentActivity, (context as PVmOwner).factory())[TodoViewModel::class.java]
        } else {
            ViewModelProvider(context as FragmentActivity)[TodoViewModel::class.java]
        }
        vm.bookTodos(book.id).observeWith(rowsOwner, BookCountBinder(container))
        return container
    }

    override fun createAddView(): View {
        val addContainer = ViewInflater.inflate(context, R.layout.pop_menu_add) as ViewGroup
        addContainer.findViewById<TextView>(R.id.item_name).text = context.getString(R.string.add_book)
        addContainer.setOnClickListener(AddBookClickListener(addContainer, this))
        return addContainer
    }

    override fun deselect(model: Book) {
        // Only the first entry with a matching id is removed; returning right after remove keeps
        // the loop from iterating further over the collection it just changed.
        selected.forEach {
            if (it.id == model.id) {
                selected.remove(it)
                return
            }
        }
    }

    override fun applyColors(view: View, model: Book) {
        // Replaces the book tint from createItemView with the theme background and sets both texts
        // to color mode 0.
        view.findViewById<ThemeRectRelativeLayout>(R.id.item_bg).setFixedColor(ThemeContextHolder.getInstance().getBackgroundColor())
        view.findViewById<ThemeTextView>(R.id.item_name).setColorMode(0)
        view.findViewById<ThemeTextView>(R.id.item_num).setColorMode(0)
    }

    override fun bindItem(view: View, model: Book) {}
}
