// Stand-in for the box loading library's LoadingHandler: a progress overlay over an activity's content.
package com.niu.box.loading

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

object LoadingHandler {
    private const val TAG = "com.niu.box.loading.overlay"

    /** Covers the content with a dimmed layer holding a spinner; it takes the touches until hideLoading. */
    fun showLoading(activity: Activity) {
        activity.runOnUiThread {
            val content = activity.findViewById<ViewGroup>(android.R.id.content)
            if (content.findViewWithTag<View>(TAG) == null) {
                val overlay = FrameLayout(activity)
                overlay.tag = TAG
                overlay.isClickable = true
                overlay.setBackgroundColor(0x66000000)
                overlay.addView(ProgressBar(activity), FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
                content.addView(overlay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
        }
    }

    fun hideLoading(activity: Activity) {
        activity.runOnUiThread {
            val content = activity.findViewById<ViewGroup>(android.R.id.content)
            content?.findViewWithTag<View>(TAG)?.let { content.removeView(it) }
        }
    }
}
