package com.caldazo.todo.ui.lock

import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.caldazo.money.task.todo.list.meow.R
import com.caldazo.todo.ui.base.BaseActivity
import com.caldazo.walkr.util.PrefsUtils

/**
 * Sets the lock password that LockPicker's password lock checks against; an empty entry is not saved.
 */
class LockEditActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lock_edit)
        findViewById<View>(R.id.button_confirm).setOnClickListener {
            val password = findViewById<EditText>(R.id.lock_password).text.toString()
            if (password.isNotEmpty()) {
                PrefsUtils.putString("key_lock_password", password)
                finish()
            }
        }
    }
}
