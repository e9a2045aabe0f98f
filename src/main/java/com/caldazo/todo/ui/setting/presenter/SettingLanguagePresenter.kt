/*
 * Sets up one settings row: it puts an icon, a title and a summary on child views of the
 * presenter's root view, and each resource and view id is formed by XOR with a value read from a
 * helper object. A click on the row opens a SheetLanguage sheet built with Config.getLanguage().
 * When onEventMainThread gets an event whose key matches a string decoded from the companion
 * table, it starts VipActivity with one extra.
 */
package com.caldazo.todo.ui.setting.presenter

import android.content.Intent
import android.view.View

import b3.c_2
import com.caldazo.todo.config.Config
import com.caldazo.todo.ui.common.VipActivity
import com.caldazo.todo.ui.setting.SettingViews
import com.caldazo.todo.ui.setting.TextDecoder
import com.caldazo.todo.ui.setting.vm.SettingSupport
import com.caldazo.todo.ui.sheet.SheetLanguage
import com.caldazo.walkr.sheet.SheetSupport
import com.caldazo.walkr.theme.ThemeIcon
import com.caldazo.walkr.theme.ThemeTextView
import model.EventMessage
import model.PresenterModel
import presenter.BasePresenter

class SettingLanguagePresenter : BasePresenter() {

    override fun bind(model: PresenterModel) {
        c_2.b().i(this)
        // View ids and resource ids are masked with values held by the helper classes
        (SettingViews.findChild(getView(), 2131934216 xor PresenterSupport.toInt(SettingSupport.iconIdMask())) as ThemeIcon)
            .setImageResId(0x7f07008f xor SheetSupport.state)
        SettingViews.setTextRes(
            SettingViews.findChild(getView(), 2131941845 xor 0x100b xor 0x160 xor PresenterSupport.toInt(SettingSupport.titleIdMask())) as ThemeTextView,
            0x7f0f00bb xor SettingViews.state
        )
        SettingViews.setTextRes(
            SettingViews.findChild(getView(), 2131294340 xor 0x25d3 xor PresenterSupport.toInt(PresenterSupport.summaryIdMask())) as ThemeTextView,
            0x7f0f033e xor TextDecoder.state
        )
        // The listener sits on the root view itself, and the empty trailing lambda ignores
        // whatever the sheet reports back.
        PresenterSupport.setClickListener(getView(), View.OnClickListener {
            // The context is read from the host on each click, not captured during bind.
            val context = getHost().getContext()
            PresenterSupport.showSheet(SheetLanguage(context, Config.getLanguage()) {}, getHost().getActivity())
        })
    }

    override fun unbind() {
        // This passes the same instance that bind gave to c_2.b().i.
        c_2.b().k(this)
    }

    fun onEventMainThread(event: EventMessage) {
        // Events with any other key are ignored.
        if (event.key == TextDecoder.decode(encodedStrings, 11, TextDecoder.state xor 0x2b4, 336)) {
            val intent = Intent(getHost().getActivity(), VipActivity::class.java)
            // The extra's key is decoded from the same table with different arguments, and its
            // value is 0.
            SettingSupport.putExtra(intent, PresenterSupport.decode(encodedStrings, 23, SettingSupport.state xor 0x156, 1099), 0)
            SettingSupport.startActivity(getHost().getActivity(), intent)
        }
    }

    /**
     * Because the table lives in the companion object, every instance shares one copy.
     */
    companion object {
        // Encoded string table read by the decoders
        private val encodedStrings = shortArrayOf(
            3166, 3138, 3139, 3161, 3086, 3098, 540, 527, 540, 535, 525, 318, 309, 309,
            308, 271, 293, 288, 311, 290, 305, 308, 309, 1026, 1055, 1038, 1030, 1044, 1051, 1028, 1048, 1026, 1055,
            1026, 1028, 1029
        )
    }
}
