package com.caldazo.walkr.popup

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.caldazo.walkr.R
import com.caldazo.walkr.util.ViewInflater

/**
 * A popup list of rows, one per item from [loadData]/[setItems], under an optional header
 * ([createHeaderView]) and above an optional add row ([createAddView]). Selected rows are styled by
 * [applyColors], the others by [bindItem]. Tapping a row selects it alone, reports it to the
 * [Listener] and closes the menu; tapping a selected row deselects it and reports the selection left.
 * Data that the menu or its rows observe is bound to [menuOwner] or [rowsOwner], which end with them.
 */
abstract class PopMenu<T>(context: Context) : PopBase(context) {

    val selected: MutableList<T> = ArrayList()
    protected val popListView: ViewGroup = findViewById(R.id.pop_list)
    private val headerView: ViewGroup = findViewById(R.id.pop_header)
    private var items: List<T> = emptyList()
    private var listener: Listener? = null
    private var menuLifecycle: ChildLifecycle? = null
    private var rowsLifecycle: ChildLifecycle? = null

    /** Follows the activity while the menu shows; observers bound to it are removed when it closes. */
    protected val menuOwner: LifecycleOwner
        get() = menuLifecycle ?: ChildLifecycle(context as LifecycleOwner).also { menuLifecycle = it }

    /** Follows the menu while the current rows show; [setItems] and closing remove their observers. */
    protected val rowsOwner: LifecycleOwner
        get() = rowsLifecycle ?: ChildLifecycle(menuOwner).also { rowsLifecycle = it }

    interface Listener {
        fun onSelected(value: Any?)
        fun onSelectedList(modelList: List<Any?>)
    }

    override fun getLayoutId(): Int = R.layout.pop_menu

    /** Supplies the items, now or later, through [setItems]. */
    protected abstract fun loadData()

    protected abstract fun createItemView(model: T): ViewGroup

    protected abstract fun isSelected(model: T): Boolean

    /** Removes [model] from [selected]. */
    protected abstract fun deselect(model: T)

    /** Styles a selected row. */
    protected open fun applyColors(view: View, model: T) {}

    /** Styles a row that is not selected. */
    protected open fun bindItem(view: View, model: T) {}

    protected open fun createHeaderView(): View? = null

    protected open fun createAddView(): View? = null

    /** With a max height above 0 the menu is sized to header + rows, up to that height. */
    protected open fun getMaxHeight(): Int = 0

    protected open fun getHeaderHeight(): Int = 0

    protected open fun getItemHeight(): Int = 0

    override fun getPopHeight(): Int {
        val maxHeight = getMaxHeight()
        if (maxHeight <= 0) return super.getPopHeight()
        return minOf(maxHeight, getHeaderHeight() + items.size * getItemHeight())
    }

    fun setItems(items: List<T>) {
        rowsLifecycle?.end()
        rowsLifecycle = null
        this.items = ArrayList(items)
        popListView.removeAllViews()
        for (model in items) {
            val view = createItemView(model)
            view.setOnClickListener { onItemClick(model) }
            popListView.addView(view)
        }
        restyle()
        createAddView()?.let { popListView.addView(it) }
        updateSize()
    }

    private fun onItemClick(model: T) {
        if (isSelected(model)) {
            deselect(model)
            restyle()
            listener?.onSelectedList(ArrayList<Any?>(selected))
            return
        }
        for (other in ArrayList(selected)) deselect(other)
        selected.add(model)
        restyle()
        listener?.onSelected(model)
        listener?.onSelectedList(ArrayList<Any?>(selected))
        dismiss()
    }

    override fun onDismissed() {
        rowsLifecycle?.end()
        menuLifecycle?.end()
        rowsLifecycle = null
        menuLifecycle = null
    }

    /** Styles each row by its selection; the rows come first in popListView, in item order. */
    private fun restyle() {
        items.forEachIndexed { i, model ->
            val view = popListView.getChildAt(i)
            if (isSelected(model)) applyColors(view, model) else bindItem(view, model)
        }
    }

    /**
     * Shows the menu at [anchor], [offsetY] dp lower, with [selection] (an item, or null) selected;
     * picks go to [listener].
     */
    fun showMenu(activity: Activity?, anchor: View, listener: Listener, selection: Any?, offsetY: Int) {
        open(activity, anchor, listener, selection, 0, offsetY)
    }

    @Suppress("UNCHECKED_CAST")
    private fun open(activity: Activity?, anchor: View, listener: Listener, selection: Any?, offsetX: Int, offsetY: Int) {
        this.listener = listener
        selected.clear()
        if (selection != null) selected.add(selection as T)
        headerView.removeAllViews()
        createHeaderView()?.let { headerView.addView(it) }
        loadData()
        showAt(activity, anchor, ViewInflater.dpToPx(context, offsetX.toFloat()), ViewInflater.dpToPx(context, offsetY.toFloat()))
    }

    /** A lifecycle that follows [parent] until [end], which destroys it. */
    private class ChildLifecycle(private val parent: LifecycleOwner) : LifecycleOwner, LifecycleEventObserver {
        private val registry = LifecycleRegistry(this)

        init {
            parent.lifecycle.addObserver(this)
        }

        override fun getLifecycle(): Lifecycle = registry

        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            registry.handleLifecycleEvent(event)
        }

        fun end() {
            parent.lifecycle.removeObserver(this)
            registry.currentState = Lifecycle.State.DESTROYED
        }
    }

    companion object {
        /** Shows [menu] at [anchor], [offsetX] and [offsetY] dp off, with [selection] selected. */
        @JvmStatic
        fun show(menu: PopMenu<*>, activity: Activity, anchor: View, listener: Listener, selection: Any?, offsetX: Int, offsetY: Int) {
            menu.open(activity, anchor, listener, selection, offsetX, offsetY)
        }
    }
}
