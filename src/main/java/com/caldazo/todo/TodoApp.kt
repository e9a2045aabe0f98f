/*
 * Holds the running Application for static access and initialises the theme holder in onCreate.
 */
package com.caldazo.todo

import android.app.Application
import com.caldazo.walkr.theme.ThemeContextHolder

class TodoApp : Application() {

    override fun onCreate() {
        super.onCreate()
        app = this
        ThemeContextHolder.init(this)
    }

    companion object {
        private lateinit var app: TodoApp

        /**
         * Throws until onCreate has set app.
         */
        @JvmStatic
        fun instance(): TodoApp = app
    }
}
