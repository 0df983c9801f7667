package com.instabug.library.instacapture

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * Holds the activity of a pending capture without keeping it alive.
 */
class ActivityWrapper(activity: Activity) {
    private val reference = WeakReference(activity)

    fun getActivity(): Activity? = reference.get()
}
