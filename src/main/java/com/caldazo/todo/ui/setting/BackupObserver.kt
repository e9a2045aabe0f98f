package com.caldazo.todo.ui.setting

import androidx.lifecycle.Observer

/** Hands a backup's result to [onResult]. */
class BackupObserver(private val onResult: (Any?) -> Unit, kind: Int) : Observer<Any?> {
    override fun onChanged(t: Any?) = onResult(t)
}
