/*
 * Builds a settings group that lists up to three other apps, leaving out the entry whose package
 * equals the running app's package, and opens a picker for the app that is tapped. Each entry
 * inflates the same row layout and fills its icon, title and description from resources. A tap
 * passes those resource ids, a cover image and the target package to AppPickerLauncher. The
 * launcher writes them into a new AppPicker's fragment arguments through its setters and then
 * shows it. The picker reads them back in onViewReady and sends the user to the store for that
 * package.
 */
package com.caldazo.walkr.common

import com.caldazo.walkr.presenter.PresenterModel
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.caldazo.walkr.presenter.BasePresenter
import com.caldazo.walkr.R
import com.caldazo.walkr.base.BasePicker
import com.caldazo.walkr.util.AppLinkUtils
import com.caldazo.walkr.util.ViewInflater

class SettingAppPresenter : BasePresenter() {

  // Lists the other apps, leaving out the one this code is running in.
  override fun render(model: PresenterModel) {
    val container = view.findViewById<ViewGroup>(R.id.item_container)
    // Clearing first means a second render rebuilds the list instead of appending duplicate rows.
    container.removeAllViews()

    view.findViewById<TextView>(R.id.setting_group_title).setText(R.string.setting_more_title)

    // For example, when running as com.example.marvel only the first and third rows are added, so
    // the group holds two entries.
    val packageName = host.getContext().packageName
    if (packageName != "com.example.money.manager.bookkeeping.meow") {
      // The cast needs setting_item_app to have a ViewGroup root; any other root throws
      // ClassCastException here.
      val item = ViewInflater.inflate(view.context, R.layout.setting_item_app) as ViewGroup
      item.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.icon_meow)
      item.findViewById<TextView>(R.id.item_title).setText(R.string.app_meow_name)
      item.findViewById<TextView>(R.id.item_content)
        .setText(R.string.app_meow_content)
      container.addView(item)

      // The click reuses this row's icon, name and description ids and adds the cover image shown
      // inside the picker.
      item.setOnClickListener {
        AppPicker.AppPickerLauncher.launch(
          host.getActivity(),
          R.drawable.icon_meow,
          R.drawable.cover_meow,
          R.string.app_meow_name,
          R.string.app_meow_content,
          "com.example.money.manager.bookkeeping.meow"
        )
      }
    }

    if (packageName != "com.example.marvel") {
      val item = ViewInflater.inflate(view.context, R.layout.setting_item_app) as ViewGroup
      item.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.icon_marvel)
      item.findViewById<TextView>(R.id.item_title)
        .setText(R.string.app_marvel_name)
      item.findViewById<TextView>(R.id.item_content).setText(R.string.app_marvel_content)
      container.addView(item)

      item.setOnClickListener {
        AppPicker.AppPickerLauncher.launch(
          host.getActivity(),
          R.drawable.icon_marvel,
          R.drawable.cover_marvel,
          R.string.app_marvel_name,
          R.string.app_marvel_content,
          "com.example.marvel"
        )
      }
    }

    if (packageName != "com.example.only.flip.clock.pro") {
      val item = ViewInflater.inflate(view.context, R.layout.setting_item_app) as ViewGroup
      item.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.icon_only)
      item.findViewById<TextView>(R.id.item_title).setText(R.string.app_only_name)
      item.findViewById<TextView>(R.id.item_content).setText(R.string.app_only_content)
      container.addView(item)

      item.setOnClickListener {
        AppPicker.AppPickerLauncher.launch(
          host.getActivity(),
          R.drawable.icon_only,
          R.drawable.cover_once,
          R.string.app_only_name,
          R.string.app_only_content,
          "com.example.only.flip.clock.pro"
        )
      }
    }
  }

    /**
     * The settings row only creates and shows this picker; the picker keeps its own state in its
     * arguments.
     */
    class AppPicker : BasePicker() {

        // Held in the arguments, which the system saves, so a picker it recreates (rotation,
        // process restore) shows the same app.
        private val args: Bundle get() = arguments ?: Bundle().also { arguments = it }
        /**
         * Each getter reads the bundle on every access, so the values only have to be set before
         * onViewReady runs; a missing int key reads as 0.
         */
        private val iconRes: Int get() = args.getInt("icon_res")
        private val screenshotRes: Int get() = args.getInt("screenshot_res")
        private val titleRes: Int get() = args.getInt("title_res")
        private val contentRes: Int get() = args.getInt("content_res")
        /**
         * An unset package name reads as an empty string rather than null.
         */
        private val packageName: String get() = args.getString("package_name", "")

        @SuppressLint("SetTextI18n")
        override fun onViewReady() {
            root.findViewById<ImageView>(R.id.app_icon).setImageResource(iconRes)
            root.findViewById<TextView>(R.id.app_title).setText(titleRes)
            root.findViewById<TextView>(R.id.app_content).setText(contentRes)
            root.findViewById<ImageView>(R.id.app_screenshot).setImageResource(screenshotRes)
            root.findViewById<View>(R.id.button_cancel).setOnClickListener { dismiss() }
            // The listener's view is the clicked button, and its context is passed on to open the
            // store.
            root.findViewById<View>(R.id.button_google).setOnClickListener { view -> openGooglePlay(view) }
        }

        private fun openGooglePlay(view: View) {
            AppLinkUtils.openAppInStore(view.context, packageName)
            // Dismissing after the hand-off means the picker is already closed when the user comes
            // back from the store.
            dismiss()
        }

        override fun getLayoutId(): Int = R.layout.fragment_app_picker

        /**
         * Each setter creates the arguments bundle on first use through args; call them before
         * show so the values are stored when the view is built.
         */
        fun setContentRes(contentRes: Int) {
            args.putInt("content_res", contentRes)
        }

        fun setIconRes(iconRes: Int) {
            args.putInt("icon_res", iconRes)
        }

        fun setPackageName(packageName: String) {
            args.putString("package_name", packageName)
        }

        fun setScreenshotRes(screenshotRes: Int) {
            args.putInt("screenshot_res", screenshotRes)
        }

        fun setTitleRes(titleRes: Int) {
            args.putInt("title_res", titleRes)
        }

        object AppPickerLauncher {
            @JvmStatic
            fun launch(
                activity: FragmentActivity,
                iconRes: Int,
                screenshotRes: Int,
                titleRes: Int,
                contentRes: Int,
                packageName: String
            ) {
                // apply runs all five setters before show, so every key is in the arguments before
                // the picker's view is created.
                AppPicker().apply {
                    setIconRes(iconRes)
                    setScreenshotRes(screenshotRes)
                    setTitleRes(titleRes)
                    setContentRes(contentRes)
                    setPackageName(packageName)
                }.show(activity.supportFragmentManager, AppPicker::class.java.simpleName)
            }
        }
    }
}
