/*
 * The two states a welcome message can be in: live or disabled.
 */
package com.instabug.library.ui.onboarding

object WelcomeMessage {
    enum class State { LIVE, DISABLED }
}
