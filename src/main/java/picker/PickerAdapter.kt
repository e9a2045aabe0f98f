package picker

import android.view.View
import android.view.ViewGroup

/** Rows of a NumberPickerView: makes, fills, picks and resets them. */
interface PickerAdapter {
    fun createView(parent: ViewGroup): View

    fun bindView(position: Int, view: View)

    fun getItemCount(): Int

    /** The user picked the row at [position]. */
    fun onItemClick(position: Int, view: View)

    /** The row is no longer the picked one. */
    fun recycleView(view: View)
}
