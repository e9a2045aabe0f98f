package com.caldazo.todo.util

import android.graphics.Bitmap
import androidx.lifecycle.Observer

/** Hands the loaded avatar of the restore dialog to [onAvatar]. */
class RestoreAvatarObserver(private val onAvatar: (Bitmap?) -> Unit, kind: Int) : Observer<Bitmap?> {
    override fun onChanged(t: Bitmap?) = onAvatar(t)
}
