/*
 * Shows a sheet of language choices spread over three columns, with the current choice
 * highlighted, and reports the chosen code through onSelect. populateLanguages builds the items
 * and wires the buttons, selectLanguage changes the highlight, and confirmSelection hands the
 * choice back. These methods share two pieces of state: selectedLanguage and the languageViews map
 * from code to item view. Pressing the negative button closes the sheet without calling onSelect.
 */
package com.caldazo.todo.ui.sheet

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.caldazo.money.task.todo.list.meow.R
import com.caldazo.walkr.sheet.SheetBase
import com.caldazo.walkr.theme.ThemeRectRelativeLayout
import com.caldazo.walkr.theme.ThemeTextView
import com.caldazo.walkr.util.LanguageUtil

/**
 * Lint's ViewConstructor check is turned off because this constructor takes the first selection
 * and a callback, not only the standard view arguments.
 */
@SuppressLint("ViewConstructor")
class SheetLanguage(
    context: Context?,
    private var selectedLanguage: String?,
    val onSelect: (String?) -> Unit
) : SheetBase(context) {
    override fun getLayoutId(): Int = R.layout.sheet_language

    /**
     * Keyed by language code, so a duplicate code would overwrite the earlier item's view.
     */
    private val languageViews = HashMap<String, View>()

    override fun populateLanguages() {
        // The list order sets the placement. Only the first entry uses a localized label; the
        // others use fixed native names.
        val languages = mutableListOf<LanguageUtil.LanguageItem>()
        languages.add(LanguageUtil.LanguageItem("system_language", context.getString(R.string.setting_language_system)))
        languages.add(LanguageUtil.LanguageItem("en", "English"))
        languages.add(LanguageUtil.LanguageItem("zh-cn", "简体中文"))
        languages.add(LanguageUtil.LanguageItem("zh-tw", "繁體中文"))
        languages.add(LanguageUtil.LanguageItem("in", "Indonesia"))
        languages.add(LanguageUtil.LanguageItem("ms", "Melayu"))
        languages.add(LanguageUtil.LanguageItem("ru", "Pусский"))
        languages.add(LanguageUtil.LanguageItem("th", "ภาษาไทย"))
        languages.add(LanguageUtil.LanguageItem("es", "Español"))
        languages.add(LanguageUtil.LanguageItem("ja", "日本語"))
        languages.add(LanguageUtil.LanguageItem("pt", "Português"))
        languages.add(LanguageUtil.LanguageItem("fr", "Français"))

        val leftVg = findViewById<ViewGroup>(R.id.left_container)
        val middleVg = findViewById<ViewGroup>(R.id.middle_container)
        val rightVg = findViewById<ViewGroup>(R.id.right_container)
        // Clearing the columns first keeps a repeated call from adding the items twice.
        leftVg.removeAllViews()
        middleVg.removeAllViews()
        rightVg.removeAllViews()
        languages.indices.forEach {
            // Columns are assigned by index modulo 3. For example, index 0 goes left, 1 goes
            // middle, 2 goes right and 3 goes left again, so twelve items fill four rows.
            val itemView = when {
                it % 3 == 0 -> {
                    val view = LayoutInflater.from(context).inflate(R.layout.setting_language_item, leftVg, false)
                    leftVg.addView(view)
                    view
                }
                it % 3 == 1 -> {
                    val view = LayoutInflater.from(context).inflate(R.layout.setting_language_item, middleVg, false)
                    middleVg.addView(view)
                    view
                }
                else -> {
                    val view = LayoutInflater.from(context).inflate(R.layout.setting_language_item, rightVg, false)
                    rightVg.addView(view)
                    view
                }
            }
            languageViews[languages[it].language] = itemView

            val container = itemView.findViewById<ThemeRectRelativeLayout>(R.id.language_container)
            val nameView = itemView.findViewById<ThemeTextView>(R.id.language_name)
            nameView.text = languages[it].name
            // A null or unknown selectedLanguage matches no item, so nothing is highlighted at
            // first.
            if (languages[it].language == selectedLanguage) {
                container.setColorMode(2)
                nameView.setColorMode(0)
            } else {
                container.setColorMode(1)
                nameView.setColorMode(5)
            }
            // The click captures the loop index, not the clicked view.
            itemView.setOnClickListener { _ ->
                selectLanguage(languages, it)
            }
        }

        findViewById<View>(R.id.button_positive).setOnClickListener {
            confirmSelection()
        }

        findViewById<View>(R.id.button_negative).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Every item is first reset to the unselected modes, then the chosen one gets the selected
     * pair. The !! relies on this list having been used by populateLanguages to fill
     * languageViews.
     */
    private fun selectLanguage(languages: List<LanguageUtil.LanguageItem>, position: Int) {
        val language = languages[position].language
        val languageView = languageViews[language]!!
        selectedLanguage = language
        languageViews.values.forEach {
            val container = it.findViewById<ThemeRectRelativeLayout>(R.id.language_container)
            val nameView = it.findViewById<ThemeTextView>(R.id.language_name)
            container.setColorMode(1)
            nameView.setColorMode(5)
        }
        val container = languageView.findViewById<ThemeRectRelativeLayout>(R.id.language_container)
        val nameView = languageView.findViewById<ThemeTextView>(R.id.language_name)
        container.setColorMode(2)
        nameView.setColorMode(0)
    }

    private fun confirmSelection() {
        // If nothing was clicked, this passes the constructor's value, which may be null.
        onSelect.invoke(selectedLanguage)
        dismiss()
    }
}
