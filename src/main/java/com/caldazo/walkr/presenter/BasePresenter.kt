package com.caldazo.walkr.presenter

import android.view.View

/** Fills one view from a [PresenterModel]; [attach] gives it its host and view, [render] binds a model. */
abstract class BasePresenter {

    lateinit var host: PresenterHost
        private set

    lateinit var view: View
        private set

    fun attach(host: PresenterHost, view: View) {
        this.host = host
        this.view = view
    }

    abstract fun render(model: PresenterModel)
}
