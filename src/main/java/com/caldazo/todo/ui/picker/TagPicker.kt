package com.caldazo.todo.ui.picker

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.lifecycle.ViewModelProvider
import com.caldazo.walkr.presenter.PVmOwner
import com.caldazo.money.task.todo.list.meow.R
import com.caldazo.todo.database.entity.Tag
import com.caldazo.todo.ui.common.ViewType
import com.caldazo.todo.ui.common.ListAdapter
import com.caldazo.todo.ui.todo.vm.TodoViewModel
import com.caldazo.walkr.base.BasePicker
import com.caldazo.walkr.common.SortDragCallback
import com.caldazo.walkr.util.ViewInflater
import com.caldazo.walkr.view.WRecyclerView
import com.caldazo.walkr.presenter.PresenterModel
import com.caldazo.todo.ui.common.CancelClickListener
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

class TagPicker : BasePicker() {

    override fun getLayoutId() = R.layout.pop_manager

    override fun onViewReady() {
        // The view model is scoped to the activity, so this picker shares it with the activity.
        // When the activity is a PVmOwner, its factory builds the view model.
        val model = if (activity is PVmOwner) {
            val owner = activity as PVmOwner
            ViewModelProvider(requireActivity(), owner.factory()).get(TodoViewModel::class.java)
        } else {
            ViewModelProvider(requireActivity()).get(TodoViewModel::class.java)
        }
        val adapter = ListAdapter()
        val recyclerView = root.findViewById<WRecyclerView>(R.id.recycler_view)
        recyclerView.adapter = adapter
        // Saves the new tag order after a drag
        val callback = SortDragCallback(adapter) {
            // The as? cast with mapNotNull drops any row whose data is not a Tag, so only tags are
            // saved.
            val tags = adapter.getItems().mapNotNull { it.data as? Tag }
            model.saveTagOrder(tags)
        }
        ItemTouchHelper(callback).attachToRecyclerView(recyclerView)
        root.findViewById<TextView>(R.id.add_name).text = getString(R.string.add_tag)
        root.findViewById<View>(R.id.add_container).setOnClickListener(CancelClickListener(this))

        // The cap is seven and a half rows of 50dp. For example, 50 × 7.5 = 375dp, converted to
        // pixels and truncated to an Int.
        val maxHeight = ((ViewInflater.dpToPx(root.context, 50f)) * 7.5).toInt()
        model.tags().observe(viewLifecycleOwner) {
            val list = it.map { item ->
                PresenterModel(item, ViewType.tagManager(), this@TagPicker, null)
            }
            adapter.setItems(list)

            // More than seven tags fixes the height at the cap. Seven or fewer falls back to
            // WRAP_CONTENT, so a shrinking list drops the cap again. The params are assigned back
            // in both branches so the view lays out with the new height.
            if (it.size > 7) {
                val params = recyclerView.layoutParams
                params.height = maxHeight
                recyclerView.layoutParams = params
            } else {
                val params = recyclerView.layoutParams
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                recyclerView.layoutParams = params
            }
        }
    }
}
