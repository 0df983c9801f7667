/*
 * Wraps the "instabug_crash" shared preferences. Reads go straight through, and writes use
 * apply(), so they are asynchronous. clear() removes every key in that preferences file, not just
 * the last features response.
 */
package com.instabug.crash.settings

import android.content.Context
import com.instabug.library.internal.servicelocator.CoreServiceLocator

/**
 * The crash preferences ("instabug_crash"): the last features response, and clearing them all.
 */
internal class CrashSettingsStore(context: Context) {
    /**
     * When the core hands back no preferences, reads give null and writes are skipped.
     */
    private val preferences = CoreServiceLocator.getInstabugSharedPreferences(context, "instabug_crash")

    var lastFeaturesResponse: String?
        get() = preferences?.getString("last_features_response", null)
        set(value) {
            preferences?.edit()?.putString("last_features_response", value)?.apply()
        }

    fun clear() {
        preferences?.edit()?.clear()?.apply()
    }
}
