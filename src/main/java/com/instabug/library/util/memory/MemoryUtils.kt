package com.instabug.library.util.memory

import android.app.Activity
import android.app.ActivityManager
import android.content.Context

object MemoryUtils {
    /** What the system says: true when it considers itself low on memory. */
    @JvmStatic
    fun isLowMemory(activity: Activity): Boolean {
        val activityManager = activity.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return false
        return ActivityManager.MemoryInfo().also(activityManager::getMemoryInfo).lowMemory
    }
}
