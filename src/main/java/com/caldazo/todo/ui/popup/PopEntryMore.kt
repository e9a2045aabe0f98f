/*
 * Builds an overflow menu of three actions identified by integer codes: 0 for export, 1 for Google
 * Drive backup and 2 for WebDAV backup. showAt gives the menu a MenuClickHandler, which maps the
 * chosen code to opening ExportActivity, starting a Drive sign-in, or showing a WebDAV dialog
 * through the popup's own presenter. Rows show only an icon and a title, and the count view is
 * hidden.
 */
package com.caldazo.todo.ui.popup

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.caldazo.money.task.todo.list.meow.R
import com.caldazo.todo.config.Config
import com.caldazo.todo.ui.base.BaseActivity
import com.caldazo.todo.ui.setting.ExportActivity
import com.caldazo.todo.ui.setting.presenter.SettingWebDavPresenter
import com.caldazo.todo.util.DriveUtil
import com.caldazo.walkr.popup.PopMenu
import com.caldazo.walkr.theme.ThemeContextHolder
import com.caldazo.walkr.theme.ThemeIcon
import com.caldazo.walkr.theme.ThemeRectRelativeLayout
import com.caldazo.walkr.theme.ThemeTextView
import com.caldazo.walkr.util.ViewInflater

class PopEntryMore(context: Context) : PopMenu<Int>(context) {

    /**
     * The presenter is held on the popup so that MenuClickHandler reaches this same instance
     * through its more reference for every WebDAV dialog.
     */
    val presenter = SettingWebDavPresenter()

    override fun showAt(activity: Activity?, anchorView: View) {
        // activity must be a non-null FragmentActivity, because it is cast before the handler is
        // built.
        showMenu(activity, anchorView, MenuClickHandler(activity as FragmentActivity, this), null, -1)
    }

    override fun isSelected(model: Int): Boolean {
        selected.forEach {
            if (it == model) return true
        }
        return false
    }

    override fun loadData() {
        val items = ArrayList<Int>()
        // This order sets the row order, and each code must match a branch in createItemView and
        // in MenuClickHandler.onSelected.
        items.add(0)
        items.add(1)
        items.add(2)
        setItems(items)
    }

    override fun createItemView(model: Int): ViewGroup {
        val type = model
        val container = ViewInflater.inflate(popListView, R.layout.pop_entry_text, false) as ViewGroup
        container.findViewById<View>(R.id.item_num).visibility = View.GONE
        // There is no else branch, so a code other than 0, 1 or 2 returns a row whose icon and
        // title stay as inflated.
        when (type) {
            0 -> {
                container.findViewById<ThemeIcon>(R.id.item_icon).setImageResId(R.drawable.icon_export)
                container.findViewById<TextView>(R.id.item_name).text = context.getString(R.string.setting_export_title)
            }
            1 -> {
                container.findViewById<ThemeIcon>(R.id.item_icon).setImageResId(R.drawable.icon_backup)
                container.findViewById<TextView>(R.id.item_name).text = context.getString(R.string.setting_google_drive_backup)
            }
            2 -> {
                container.findViewById<ThemeIcon>(R.id.item_icon).setImageResId(R.drawable.icon_backup)
                container.findViewById<TextView>(R.id.item_name).text = context.getString(R.string.setting_webdav_backup)
            }
        }
        return container
    }

    override fun deselect(model: Int) {
        selected.forEach {
            if (it == model) {
                selected.remove(it)
                return
            }
        }
    }

    override fun applyColors(view: View, model: Int) {
        view.findViewById<ThemeRectRelativeLayout>(R.id.item_bg).setFixedColor(ThemeContextHolder.getInstance().getBackgroundColor())
        // item_num is not recolored here because createItemView hides it.
        view.findViewById<ThemeTextView>(R.id.item_name).setColorMode(0)
    }

    override fun bindItem(view: View, model: Int) {}

    class MenuClickHandler(private val activity: FragmentActivity, private val more: PopEntryMore) : PopMenu.Listener {
        /**
         * The list callback does nothing; only the single-item onSelected callback acts.
         */
        override fun onSelectedList(modelList: List<Any?>) {}

        override fun onSelected(model: Any?) {
            when (model) {
                0 -> activity.startActivity(Intent(activity, ExportActivity::class.java))
                // Codes 1 and 2 also require the activity to be a BaseActivity for these calls.
                1 -> DriveUtil.requestSignIn(activity as BaseActivity, DriveBackupCallback(activity))
                // When Config.hasWebDav() returns true the backup dialog is shown; otherwise the
                // setup tip dialog is shown.
                2 -> if (Config.hasWebDav()) {
                    more.presenter.showBackupDialog(activity as BaseActivity)
                } else {
                    more.presenter.showSetupTipDialog(activity as BaseActivity)
                }
            }
        }
    }
}
