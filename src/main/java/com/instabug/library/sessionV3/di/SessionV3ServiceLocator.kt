/*
 * Gives delegated properties kept in preferences under a key, with a default; SessionV3Manager
 * stores its sessions this way.
 */
package com.instabug.library.sessionV3.di

import com.instabug.library.internal.sharedpreferences.PreferencesProperty
import kotlin.properties.ReadWriteProperty

object SessionV3ServiceLocator {
    fun <T> persistedProperty(key: String, default: T): ReadWriteProperty<Any?, T> = PreferencesProperty(key, default)
}
