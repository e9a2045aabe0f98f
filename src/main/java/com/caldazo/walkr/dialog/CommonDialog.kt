package com.caldazo.walkr.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import com.caldazo.walkr.R

/**
 * A dialog with a title, a text, an optional custom layout below them and a positive button, plus a
 * negative button when [showNegative]. Title and text show once set. The buttons only call the
 * [ConfirmDialogListener]; the caller dismisses.
 */
class CommonDialog(
    context: Context,
    @LayoutRes layoutId: Int,
    showNegative: Boolean,
    cancelable: Boolean
) : Dialog(context, R.style.theme_dialog) {

    private var listener: ConfirmDialogListener? = null
    private val titleView: TextView
    private val contentText: TextView
    private val positiveButton: TextView
    private val negativeButton: TextView

    constructor(context: Context, showNegative: Boolean) : this(context, 0, showNegative, true)

    interface ConfirmDialogListener {
        fun onPositive()
        fun onNegative()
    }

    init {
        setContentView(R.layout.dialog_common)
        if (layoutId != 0) {
            LayoutInflater.from(context).inflate(layoutId, findViewById<ViewGroup>(R.id.dialog_custom), true)
        }
        titleView = findViewById(R.id.dialog_title)
        contentText = findViewById(R.id.dialog_content)
        positiveButton = findViewById(R.id.button_positive)
        negativeButton = findViewById(R.id.button_negative)
        negativeButton.visibility = if (showNegative) View.VISIBLE else View.GONE
        positiveButton.setOnClickListener { listener?.onPositive() }
        negativeButton.setOnClickListener { listener?.onNegative() }
        setCancelable(cancelable)
        setCanceledOnTouchOutside(cancelable)
    }

    fun setPositiveText(@StringRes resId: Int) {
        positiveButton.setText(resId)
    }

    fun setNegativeText(@StringRes resId: Int) {
        negativeButton.setText(resId)
    }

    fun setTitleRes(@StringRes resId: Int) {
        setTitle(resId)
    }

    /** Dialog's setTitle calls land here too: the title shows in the dialog's own title view. */
    override fun setTitle(title: CharSequence?) {
        titleView.text = title
        titleView.visibility = View.VISIBLE
    }

    fun setContentText(text: String) {
        contentText.text = text
        contentText.visibility = View.VISIBLE
    }

    fun setContentText(@StringRes resId: Int) {
        setContentText(context.getString(resId))
    }

    fun setListener(listener: ConfirmDialogListener) {
        this.listener = listener
    }
}
