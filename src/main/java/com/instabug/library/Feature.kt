/*
 * On/off switch whose constant name the builder stores as a setting.
 */
package com.instabug.library

object Feature {
    enum class State { ENABLED, DISABLED }
}
