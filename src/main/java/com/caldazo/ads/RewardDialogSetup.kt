package com.caldazo.ads

import android.view.View
import android.widget.TextView

// Binds the views of the reward dialog shown by requestRewardAd.
internal fun RewardAdPresenter.setupRewardDialog(view: View) {
    // Looked up inside the given view, not the whole window.
    val titleView = view.findViewById<TextView>(R.id.dialog_title)
}
