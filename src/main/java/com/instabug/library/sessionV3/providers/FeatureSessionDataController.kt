package com.instabug.library.sessionV3.providers

/**
 * A feature's data for the sessions being synced, and its removal once they are dropped.
 */
interface FeatureSessionDataController {
    fun collectSessionsData(sessionsIds: List<String>): Map<String, Any>
    fun dropSessionData(sessionsIds: List<String>)
}
