package com.caldazo.todo.ui.setting

import androidx.lifecycle.Observer

/** Hands each observed value (a backup's or restore's result, a loaded avatar, a list) to [onValue]. */
class BackupObserver<T>(private val onValue: (T) -> Unit) : Observer<T> {
    override fun onChanged(t: T) = onValue(t)
}
