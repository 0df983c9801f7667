package com.instabug.commons.session

import com.instabug.commons.di.CommonsLocator
import com.instabug.library.sessionV3.providers.FeatureSessionDataController
import org.json.JSONException

/**
 * This object allows other modules to:
 * - Collect specific data from other modules by accessing CommonsLocator.
 * - Drop data for specific sessionIds when a session is dropped
 */
object SessionDataController : FeatureSessionDataController {

    private val cachingHandler: SessionIncidentCachingHandler
        get() = CommonsLocator.sessionIncidentCachingHandler


    /**
     * Building the incident data can throw JSONException, which is passed on to the caller.
     */
    @Throws(JSONException::class)
    override fun collectSessionsData(sessionsIds: List<String>): Map<String, Any> {
        // Incidents are grouped per session, and the same id list is passed again to shape the
        // result per session.
        return cachingHandler.retrieveIncidents(sessionsIds).toIncidentsData().toSessionsData(sessionsIds)
    }

    override fun dropSessionData(sessionsIds: List<String>) {
        // Removes the cached incidents of the given sessions once those sessions are dropped.
        cachingHandler.deleteIncidents(sessionsIds)
    }
}
