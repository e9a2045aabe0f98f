package com.caldazo.walkr.loading

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import com.caldazo.walkr.R
import com.caldazo.walkr.dialog.CommonDialog

/**
 * A progress dialog with a title and a message. Setting a positive text ends the progress and shows
 * that button, which calls the positive listener.
 */
class LoadingDialog(context: Context) : Dialog(context, R.style.theme_dialog) {

    private val titleView: TextView
    private val messageView: TextView
    private val progressView: View
    private val positiveButton: TextView
    private var positiveListener: CommonDialog.ConfirmDialogListener? = null

    init {
        setContentView(R.layout.dialog_loading)
        titleView = findViewById(R.id.dialog_title)
        messageView = findViewById(R.id.dialog_content)
        progressView = findViewById(R.id.loading_progress)
        positiveButton = findViewById(R.id.button_positive)
        positiveButton.setOnClickListener { positiveListener?.onPositive() }
    }

    /** Dialog's setTitle(Int) lands here too: the title shows in the dialog's own title view. */
    override fun setTitle(title: CharSequence?) {
        titleView.text = title
    }

    fun setMessage(@StringRes resId: Int) {
        messageView.setText(resId)
    }

    fun setPositiveText(@StringRes resId: Int) {
        positiveButton.setText(resId)
        positiveButton.visibility = View.VISIBLE
        progressView.visibility = View.GONE
    }

    fun setPositiveListener(listener: CommonDialog.ConfirmDialogListener) {
        positiveListener = listener
    }
}
