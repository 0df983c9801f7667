package com.instabug.library.invocation

/**
 * The gestures the app lets users report a bug with.
 */
enum class InstabugInvocationEvent { SHAKE, SCREENSHOT, TWO_FINGER_SWIPE_LEFT }
