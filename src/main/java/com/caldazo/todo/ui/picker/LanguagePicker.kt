/*
 * Language chooser dialog that builds a fixed list of twelve languages, lays them out alternately
 * in two columns and highlights the one passed to setSelectedLanguage. Tapping a row only moves
 * the highlight and the pending choice. The listener hears the language code only when the
 * positive button is pressed. itemViews links each code to its row, so a tap can repaint every
 * row.
 */
package com.caldazo.todo.ui.picker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.caldazo.money.task.todo.list.meow.R
import com.caldazo.walkr.base.BasePicker
import com.caldazo.walkr.theme.ThemeRectRelativeLayout
import com.caldazo.walkr.theme.ThemeTextView
import com.caldazo.walkr.util.LanguageUtil.LanguageItem

class LanguagePicker : BasePicker() {

    /**
     * Receives the chosen code on confirm; when no listener is set, confirming just closes the
     * dialog.
     */
    private var listener: LanguageSelectListener? = null
    /**
     * Pending choice, seeded by setSelectedLanguage before showing and overwritten by taps; a
     * value that matches no code leaves every row unhighlighted.
     */
    private var selectedLanguage: String? = null

    interface LanguageSelectListener {
        fun onSelect(language: String)
    }

    fun setListener(listener: LanguageSelectListener) {
        this.listener = listener
    }

    fun setSelectedLanguage(language: String?) {
        this.selectedLanguage = language
    }

    override fun getLayoutId() = R.layout.fragment_language_picker

    /**
     * Keyed by language code; a rebuild stores the same twelve keys again, replacing the old
     * views.
     */
    private val itemViews = hashMapOf<String, View>()

    override fun onViewReady() {
        val languages = arrayListOf<LanguageItem>()
        languages.add(LanguageItem("system_language", getString(R.string.setting_language_system)))
        languages.add(LanguageItem("en", "English"))
        languages.add(LanguageItem("zh-cn", "\u7b80\u4f53\u4e2d\u6587"))
        languages.add(LanguageItem("zh-tw", "\u7e41\u9ad4\u4e2d\u6587"))
        languages.add(LanguageItem("in", "Indonesia"))
        languages.add(LanguageItem("ms", "Melayu"))
        languages.add(LanguageItem("ru", "P\u0443\u0441\u0441\u043a\u0438\u0439"))
        languages.add(LanguageItem("th", "\u0e20\u0e32\u0e29\u0e32\u0e44\u0e17\u0e22"))
        languages.add(LanguageItem("es", "Espa\u00f1ol"))
        languages.add(LanguageItem("ja", "\u65e5\u672c\u8a9e"))
        languages.add(LanguageItem("pt", "Portugu\u00eas"))
        languages.add(LanguageItem("fr", "Fran\u00e7ais"))

        val leftContainer: ViewGroup = root.findViewById(R.id.left_container)
        val rightContainer: ViewGroup = root.findViewById(R.id.right_container)
        // Clearing first keeps a repeated onViewReady from adding duplicate rows.
        leftContainer.removeAllViews()
        rightContainer.removeAllViews()
        for (i in languages.indices) {
            val view: View
            // Even indices go left and odd ones right, so index 0 is left, 1 (en) right and 2
            // (zh-cn) left, giving six rows per column.
            if (i % 2 == 0) {
                view = LayoutInflater.from(context).inflate(R.layout.setting_language_item, leftContainer, false)
                leftContainer.addView(view)
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.setting_language_item, rightContainer, false)
                rightContainer.addView(view)
            }
            itemViews[languages[i].language] = view

            val languageContainer = view.findViewById<ThemeRectRelativeLayout>(R.id.language_container)
            val languageText = view.findViewById<ThemeTextView>(R.id.language_name)

            languageText.text = languages[i].name
            if (languages[i].language == selectedLanguage) {
                languageContainer.setColorMode(2)
                languageText.setColorMode(0)
            } else {
                languageContainer.setColorMode(1)
                languageText.setColorMode(5)
            }
            view.setOnClickListener {
                val language = languages[i].language
                // Always present, since the entry was stored before this listener was set.
                val itemView = itemViews[language]!!
                selectedLanguage = language
                // Every row is reset to the unselected modes (1, 5) before the tapped one gets the
                // selected modes (2, 0), so exactly one row stays highlighted.
                itemViews.values.forEach { v ->
                    val itemContainer = v.findViewById<ThemeRectRelativeLayout>(R.id.language_container)
                    val nameText = v.findViewById<ThemeTextView>(R.id.language_name)
                    itemContainer.setColorMode(1)
                    nameText.setColorMode(5)
                }
                val itemContainer = itemView.findViewById<ThemeRectRelativeLayout>(R.id.language_container)
                val nameText = itemView.findViewById<ThemeTextView>(R.id.language_name)
                itemContainer.setColorMode(2)
                nameText.setColorMode(0)
            }
        }

        root.findViewById<View>(R.id.button_positive).setOnClickListener { confirm() }
        root.findViewById<View>(R.id.button_negative).setOnClickListener { dismiss() }
    }

    private fun confirm() {
        // With no choice tapped and none preset, nothing is reported and the dialog just closes.
        selectedLanguage?.let { listener?.onSelect(it) }
        dismiss()
    }
}
