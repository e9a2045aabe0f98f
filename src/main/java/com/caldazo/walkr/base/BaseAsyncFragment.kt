package com.caldazo.walkr.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class BaseAsyncFragment : Fragment() {

    protected lateinit var root: ViewGroup
    private suspend fun buildView(): View {
        return withContext(Dispatchers.Default) {
            val inflater = LayoutInflater.from(root.context)
            // Not attached here: root only supplies layout params, and the caller adds the result
            // itself.
            inflater.inflate(getLayoutId(), root, false)
        }
    }

    // Background step that runs after the layout is attached and before onViewReady.
    private suspend fun asyncInit() {
        withContext(Dispatchers.Default) {
        }
    }

    @LayoutRes protected abstract fun getLayoutId(): Int

    /**
     * Runs only after the layout is attached and asyncInit has finished.
     */
    open fun onViewReady() {}

    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Returns an empty FrameLayout as a placeholder; the real layout is inflated later and
        // added into it, so subclasses supply only getLayoutId.
        return FrameLayout(requireContext())
    }

    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        root = view as ViewGroup
        // The view's lifecycleScope runs this on the main thread and cancels it when this view is
        // destroyed; order is add layout, asyncInit, then onViewReady.
        viewLifecycleOwner.lifecycleScope.launch {
            root.addView(buildView())
            asyncInit()
            onViewReady()
        }
    }
}
