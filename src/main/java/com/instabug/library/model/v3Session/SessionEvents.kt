package com.instabug.library.model.v3Session

/**
 * What happened to the running session, for SessionV3Manager.
 */
sealed class SessionEvent

class SessionStartEvent(val manual: Boolean = false) : SessionEvent()

class SessionEndEvent : SessionEvent()
