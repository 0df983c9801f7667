package com.instabug.commons.preferences

import com.instabug.library.Instabug
import com.instabug.library.internal.servicelocator.CoreServiceLocator
import kotlin.reflect.KProperty

/**
 * A property delegate that keeps one value under [key] in the crash preferences; [default] is
 * read until a value is stored, and also when the SDK has no context yet.
 */
class Preference(private val key: String, private val default: Any?) {

    private val preferences
        get() = Instabug.getApplicationContext()?.let {
            CoreServiceLocator.getInstabugSharedPreferences(it, "instabug_crash")
        }

    @Suppress("UNCHECKED_CAST")
    operator fun <T> getValue(thisRef: Any?, property: KProperty<*>): T = (preferences?.all?.get(key) ?: default) as T

    operator fun <T> setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        preferences?.edit()?.apply {
            when (value) {
                is Boolean -> putBoolean(key, value)
                is Int -> putInt(key, value)
                is Long -> putLong(key, value)
                null -> remove(key)
                else -> putString(key, value.toString())
            }
        }?.apply()
    }
}
