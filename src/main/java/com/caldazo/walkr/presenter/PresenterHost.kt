package com.caldazo.walkr.presenter

import android.content.Context
import android.content.ContextWrapper
import androidx.fragment.app.FragmentActivity

/** The screen a presenter's view lives in. */
class PresenterHost(private val hostContext: Context) {

    fun getContext(): Context = hostContext

    /** The activity behind the context, unwrapping themed contexts. */
    fun getActivity(): FragmentActivity {
        var context = hostContext
        while (context !is FragmentActivity) context = (context as ContextWrapper).baseContext
        return context
    }
}
