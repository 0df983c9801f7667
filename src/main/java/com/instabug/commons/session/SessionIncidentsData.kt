package com.instabug.commons.session

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Groups the incidents by their session id.
 */
fun List<SessionIncident>.toIncidentsData(): Map<String, List<SessionIncident>> = groupBy(SessionIncident::sessionId)

/**
 * One JSON array per requested session, with an entry per incident (an empty array when the
 * session had none).
 */
@Throws(JSONException::class)
fun Map<String, List<SessionIncident>>.toSessionsData(sessionsIds: List<String>): Map<String, Any> =
    sessionsIds.associateWith { sessionId ->
        JSONArray(get(sessionId).orEmpty().map { incident ->
            JSONObject().put("incident_id", incident.incidentId).put("incident_type", incident.incidentType.name)
                .put("validated", incident.isValidated)
        })
    }
