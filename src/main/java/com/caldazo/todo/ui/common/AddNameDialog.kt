package com.caldazo.todo.ui.common

import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.caldazo.money.task.todo.list.meow.R
import com.caldazo.todo.ui.todo.vm.TodoViewModel
import com.caldazo.walkr.dialog.CommonDialog
import com.caldazo.walkr.presenter.PVmOwner
import com.caldazo.walkr.util.AnimationUtils

/**
 * Asks for a name under [titleRes]; confirm hands it to [add] with the activity's TodoViewModel and
 * closes. An empty name is refused: the field shakes and nothing is saved.
 */
fun showAddDialog(activity: FragmentActivity, titleRes: Int, add: TodoViewModel.(String) -> Unit) {
    val dialog = CommonDialog(activity, R.layout.dialog_add_name, true, true)
    val nameEdit = dialog.findViewById<EditText>(R.id.add_name_edit)
    dialog.setTitleRes(titleRes)
    dialog.setNegativeText(R.string.cancel)
    dialog.setPositiveText(R.string.confirm)
    dialog.setListener(object : CommonDialog.ConfirmDialogListener {
        override fun onPositive() {
            val name = nameEdit.text.toString()
            if (name.isEmpty()) {
                AnimationUtils.shake(nameEdit)
                return
            }
            val vm = if (activity is PVmOwner) ViewModelProvider(activity, activity.factory())[TodoViewModel::class.java]
            else ViewModelProvider(activity)[TodoViewModel::class.java]
            vm.add(name)
            dialog.dismiss()
        }

        override fun onNegative() {
            dialog.dismiss()
        }
    })
    dialog.show()
}
