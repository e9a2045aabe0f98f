/*
 * Allows only vertical drags, moves the adapter's items step by step as the dragged row passes
 * others, and calls onSorted when the row is released.
 */
package com.caldazo.walkr.common

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.caldazo.walkr.presenter.PresenterAdapter

/** Lets rows be dragged up and down to reorder [adapter]; [onSorted] runs when a drag ends. */
class SortDragCallback(
    private val adapter: PresenterAdapter,
    private val onSorted: () -> Unit
) : ItemTouchHelper.Callback() {

    /**
     * The swipe flags are 0, so rows can't be swiped and onSwiped does nothing.
     */
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // Returning true tells ItemTouchHelper that the move happened, so the drag keeps stepping
        // one row at a time.
        adapter.moveItem(viewHolder.adapterPosition, target.adapterPosition)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        onSorted()
    }
}
