/*
 * Creates preference-backed properties stored in APM's own "instabug_apm" preferences file.
 */
package com.instabug.apm.configuration

import android.content.SharedPreferences
import com.instabug.library.Instabug
import com.instabug.library.internal.servicelocator.CoreServiceLocator
import com.instabug.library.internal.sharedpreferences.PreferencesProperty

/**
 * Makes properties kept in APM's own preferences file.
 */
class PreferencePropertyFactory {
    fun <T> create(key: String, default: T): PreferencesProperty<T> = object : PreferencesProperty<T>(key, default) {
        // The getter looks the file up anew on each read and yields null while there is no
        // application context.
        override val preferences: SharedPreferences?
            get() = Instabug.getApplicationContext()
                ?.let { CoreServiceLocator.getInstabugSharedPreferences(it, "instabug_apm") }
    }
}
