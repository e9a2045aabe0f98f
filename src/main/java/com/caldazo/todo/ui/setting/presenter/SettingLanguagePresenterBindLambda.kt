/*
 * Handles a language choice: when the chosen language differs from the current one, it saves the
 * choice to preferences, applies it app-wide, refreshes the theme and starts HomeActivity. A
 * single shared INSTANCE serves all callers.
 */
package com.caldazo.todo.ui.setting.presenter

import android.content.Intent
import com.caldazo.todo.TodoApp
import com.caldazo.todo.config.Config
import com.caldazo.todo.ui.home.HomeActivity
import com.caldazo.todo.ui.setting.SettingPrefs
import com.caldazo.todo.ui.setting.vm.SettingViewModel
import com.caldazo.walkr.theme.ThemeManager
import com.caldazo.walkr.util.LanguageUtil
import com.caldazo.walkr.util.PreferenceUtil

internal class SettingLanguagePresenterBindLambda : Function1<String, Unit> {
  override fun invoke(language: String) {
    SettingPrefs.prepare(Config)
    // Choosing the language already in use stores nothing and starts no activity.
    if (Config.currentLanguage() != language) {
      // The preference key is decoded from the companion table, with SettingPrefs.state read at
      // call time.
      PreferenceUtil.putString(
        SettingViewModel.decode(encoded, 8, SettingPrefs.state xor 0x12b, 3068),
        language
      )
      // The language and theme change before HomeActivity starts, so the new activity is built
      // with both.
      LanguageUtil.setLanguage(TodoApp.Companion.getInstance(), language)
      ThemeManager.getInstance().refresh()
      val app = TodoApp.Companion.getInstance()
      val intent = Intent(app, HomeActivity::class.java)
      // The flag bits come from a constant XORed with PresenterState.state.
      SettingViewModel.applyFlags(intent, 0x10008048 xor PresenterState.state)
      SettingViewModel.startActivity(app, intent)
    }
  }

  companion object {
    // Encoded string table, read back through SettingViewModel.decode
    private val encoded = shortArrayOf(
      3070, 3059, 3068, 3061, 3047, 3059, 3061, 3063, 2999, 3001, 2981, 2979, 2988,
      2990, 3001, 3002, 3001, 2990, 3001, 2994, 3007, 3001, 2979, 2992, 3005, 2994, 3003, 2985,
      3005, 3003, 3001
    )

    @JvmField
    val INSTANCE = SettingLanguagePresenterBindLambda()
  }
}
