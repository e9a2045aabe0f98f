/*
 * Holds an Intent in LiveData for observers and relays a sign-in outcome to whichever listener is
 * set; notifySignIn drops the result when none is set.
 */
package com.caldazo.todo.ui.home

import android.content.Intent
import androidx.lifecycle.MutableLiveData
import com.caldazo.todo.ui.base.BaseViewModel
import data.DataSource

class HomeViewModel(dataSource: DataSource) : BaseViewModel(dataSource) {

    val intentData = MutableLiveData<Intent>()
    var listener: SignInListener? = null

    fun interface SignInListener {
        fun onResult(ok: Boolean)
    }

    fun notifySignIn(ok: Boolean) {
        listener?.onResult(ok)
    }
}
