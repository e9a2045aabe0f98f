package com.caldazo.todo.ui.setting

import android.graphics.Bitmap
import androidx.lifecycle.Observer

/** Hands the loaded avatar of the account dialog to [onAvatar]. */
class AccountAvatarObserver(private val onAvatar: (Bitmap?) -> Unit, kind: Int) : Observer<Bitmap?> {
    override fun onChanged(t: Bitmap?) = onAvatar(t)
}
