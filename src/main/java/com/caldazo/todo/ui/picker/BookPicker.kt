package com.caldazo.todo.ui.picker

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import com.caldazo.walkr.presenter.PresenterModel
import com.caldazo.walkr.presenter.PVmOwner
import com.caldazo.money.task.todo.list.meow.R
import com.caldazo.todo.database.entity.Book
import com.caldazo.todo.ui.common.CancelClickListener
import com.caldazo.todo.ui.common.ListAdapter
import com.caldazo.todo.ui.common.ViewType
import com.caldazo.todo.ui.todo.vm.TodoViewModel
import com.caldazo.walkr.base.BasePicker
import com.caldazo.walkr.common.SortDragCallback
import com.caldazo.walkr.util.ViewInflater
import com.caldazo.walkr.view.WRecyclerView

class BookPicker : BasePicker() {
    override fun getLayoutId() = R.layout.pop_manager

    override fun onViewReady() {
        // A PVmOwner activity supplies its own factory; otherwise the default provider creates the
        // view model.
        val models: TodoViewModel = if (activity is PVmOwner) {
            val owner = activity as PVmOwner
            ViewModelProvider(requireActivity(), owner.factory()).get(TodoViewModel::class.java)
        } else {
            ViewModelProvider(requireActivity()).get(TodoViewModel::class.java)
        }
        val listView = root.findViewById<WRecyclerView>(R.id.recycler_view)
        val adapter = ListAdapter()
        listView.adapter = adapter
        // After a drag, the adapter's items are read in their new order and only those carrying a
        // Book are sent, so the saved order matches what is on screen.
        val callback = SortDragCallback(adapter) {
            val data = arrayListOf<Book>()
            adapter.getItems().forEach {
                val book = it.data
                if (book is Book) {
                    data.add(book)
                }
            }
            models.updateBooks(data)
        }
        val touchHelper = ItemTouchHelper(callback)
        touchHelper.attachToRecyclerView(listView)
        root.findViewById<TextView>(R.id.add_name).text = getString(R.string.add_book)
        root.findViewById<View>(R.id.add_container).setOnClickListener(CancelClickListener(this))
        // Height for seven and a half 50dp rows; at density 2.0 that is 100px × 7.5 = 750px.
        val maxHeight = (ViewInflater.dpToPx(root.context, 50f) * 7.5).toInt()
        // Observed with this picker's view, so a dismissed picker stops observing. Each update
        // replaces the whole item list.
        models.books().observe(viewLifecycleOwner) {
            adapter.setItems(arrayListOf<PresenterModel>().apply {
                it.forEach { add(PresenterModel(it, ViewType.tagManager(), this@BookPicker, null)) }
            })
            // More than seven books caps the list at that height; seven or fewer let it wrap its
            // content.
            if (it.size > 7) {
                listView.layoutParams = listView.layoutParams.apply { height = maxHeight }
            } else {
                listView.layoutParams = listView.layoutParams.apply { height = ViewGroup.LayoutParams.WRAP_CONTENT }
            }
        }
    }
}
