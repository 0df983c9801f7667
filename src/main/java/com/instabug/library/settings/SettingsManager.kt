package com.instabug.library.settings

import android.view.View
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap

/**
 * The SDK's settings for the running process.
 */
class SettingsManager private constructor() {
    @Volatile
    var isScreenCurrentlyRecorded = false

    /** Off: screenshots are drawn from the views whatever type is asked for. */
    @Volatile
    var isScreenshotByMediaProjectionEnabled = false

    /** Views the app marked private: screenshots show them as black boxes. Held weakly. */
    val privateViews: MutableSet<View> = Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap()))

    /** Ids of root views (windows) that screenshots leave out. */
    val ignoredViewsIds: MutableSet<Int> = ConcurrentHashMap.newKeySet()

    companion object {
        private val instance = SettingsManager()

        @JvmStatic
        fun getInstance(): SettingsManager = instance
    }
}
