/*
 * Builds a Preference from a pair, passing its first and second in order.
 */
package com.instabug.commons.preferences

sealed class PreferenceFactory {

    companion object {
        fun fromKeyValue(keyValue: Pair<String, Any?>): Preference {
            return Preference(keyValue.first, keyValue.second)
        }
    }

}
