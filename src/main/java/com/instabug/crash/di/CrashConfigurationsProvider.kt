package com.instabug.crash.di

import com.instabug.crash.configurations.CrashConfigurations
import com.instabug.library.internal.sharedpreferences.PreferencesProperty

/**
 * Creates a new CrashConfigurations on every invoke; CrashLocator wraps it in lazy.
 */
internal class CrashConfigurationsProvider private constructor() : () -> CrashConfigurations {

    override fun invoke() = CrashConfigurations()

    companion object {
        val instance = CrashConfigurationsProvider()
    }
}

/**
 * A preference kept in the crash preferences ("instabug_crash").
 */
internal class CrashPreferencesProperty<T>(key: String, defaultValue: T) : PreferencesProperty<T>(key, defaultValue) {
    override val preferences get() = CrashLocator.getPreferences(CrashLocator)
}
