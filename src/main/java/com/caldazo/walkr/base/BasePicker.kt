/*
 * Shows a subclass's layout as a frameless dialog in the app's dialog theme that closes when
 * touched outside. After inflation the view is stored in root and onViewReady is called, so
 * subclasses and dismissDelayed can rely on root only from then on.
 */
package com.caldazo.walkr.base

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.caldazo.walkr.R

abstract class BasePicker : DialogFragment() {

    companion object {
        private const val DEFAULT_STYLE = STYLE_NO_FRAME
    }

    protected lateinit var root: View

    @LayoutRes protected abstract fun getLayoutId(): Int

    protected abstract fun onViewReady()

    fun dismissDelayed() {
        // Posts through root's message queue, so the dismiss runs 300 ms later on the main thread;
        // root must already be set by onViewCreated.
        root.postDelayed({ dismiss() }, 300)
    }

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(
            DEFAULT_STYLE,
            R.style.theme_dialog
        )
    }

    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return layoutInflater.inflate(getLayoutId(), null, false)
    }

    final override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // dialog is null when this fragment is not shown as a dialog.
        dialog?.setCanceledOnTouchOutside(true)
        root = view
        onViewReady()
    }

    final override fun show(manager: FragmentManager, tag: String?) {
        try {
            super.show(manager, tag)
        } catch (e: Exception) {
        }
    }
}
