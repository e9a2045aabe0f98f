package com.caldazo.todo

import android.app.Application

class TodoApp : Application() {

    override fun onCreate() {
        super.onCreate()
        app = this
    }

    companion object {
        private lateinit var app: TodoApp

        @JvmStatic
        fun instance(): TodoApp = app
    }
}
