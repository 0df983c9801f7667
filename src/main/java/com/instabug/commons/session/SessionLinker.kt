package com.instabug.commons.session

import com.instabug.commons.di.CommonsLocator
import com.instabug.commons.models.Incident

/**
 * Links incidents to the sessions they happened in: pending until known, then validated with the
 * incident's id, or with none when the session had no such incident.
 */
class SessionLinker(
    private val cachingHandler: SessionIncidentCachingHandler = CommonsLocator.sessionIncidentCachingHandler
) {
    fun reportIncident(sessionId: String, incidentId: String?, type: Incident.Type) =
        cachingHandler.store(SessionIncident(sessionId, incidentId, type, validationStatus = 1))

    fun reportPendingIncident(sessionId: String, type: Incident.Type) =
        cachingHandler.store(SessionIncident(sessionId, null, type))
}
