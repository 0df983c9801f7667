/*
 * Backs delegated properties, such as the user fields on Instabug, with the SDK's preferences
 * file. Each get reads the file's whole map afresh, and each set writes one typed entry through an
 * editor, so the property itself caches nothing.
 */
package com.instabug.library.internal.sharedpreferences

import android.content.SharedPreferences
import com.instabug.library.Instabug
import com.instabug.library.internal.servicelocator.CoreServiceLocator
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property kept under [key] in the SDK's SharedPreferences ("instabug" unless [preferences] is
 * overridden). Reads give [defaultValue] while nothing is stored or there is no app context yet.
 */
open class PreferencesProperty<T>(
    private val key: String,
    private val defaultValue: T
) : ReadWriteProperty<Any?, T> {

    protected open val preferences: SharedPreferences?
        get() = Instabug.getApplicationContext()
            ?.let { CoreServiceLocator.getInstabugSharedPreferences(it, "instabug") }

    /**
     * Reading through all avoids choosing a typed getter; a missing key gives defaultValue.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T =
        (preferences?.all?.get(key) as T?) ?: defaultValue

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        // Without an app context the write is dropped, not queued.
        val editor = preferences?.edit() ?: return
        when (value) {
            // Null removes the key, so later reads give defaultValue again.
            null -> editor.remove(key)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            is String -> editor.putString(key, value)
            is Set<*> -> editor.putStringSet(key, value.mapTo(HashSet()) { it.toString() })
            else -> throw IllegalArgumentException("Unsupported preference type for $key")
        }
        // apply updates the in-memory map at once and writes to disk later, so the next get
        // already sees the value.
        editor.apply()
    }
}
