package com.instabug.library.util

import android.app.Activity
import android.os.Build
import android.view.WindowManager

object ScreenUtility {
    /**
     * The width of a display cutout on the left, when the window is kept out of it (so its content
     * starts right of the cutout); 0 otherwise.
     */
    @JvmStatic
    fun getLeftCutoutIfApplicable(activity: Activity): Int {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return 0
        val mode = activity.window.attributes.layoutInDisplayCutoutMode
        if (mode != WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT &&
            mode != WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER
        ) return 0
        return activity.window.decorView.rootWindowInsets?.displayCutout?.safeInsetLeft ?: 0
    }
}
