/*
 * Stores each session's incident rows as one JSON array string under the session id in the
 * "instabug_session_incidents" preferences. A store reads the whole array, edits it and writes it
 * back. Every public method is synchronized on the instance, so these read-modify-write steps
 * don't interleave within one handler. Without an application context the preferences are null:
 * writes are skipped and reads come back empty.
 */
package com.instabug.commons.session

import com.instabug.commons.models.Incident
import com.instabug.library.Instabug
import com.instabug.library.internal.servicelocator.CoreServiceLocator
import org.json.JSONArray
import org.json.JSONObject

/**
 * Keeps the [SessionIncident] rows of each session as a JSON array in shared preferences, keyed by
 * the session id.
 */
class SessionIncidentCachingHandler {

    private val preferences
        get() = Instabug.getApplicationContext()?.let {
            CoreServiceLocator.getInstabugSharedPreferences(it, "instabug_session_incidents")
        }

    /**
     * A row replaces the session's rows of the same type that have no incident id yet.
     */
    @Synchronized
    fun store(incident: SessionIncident) {
        // For example, rows [FatalCrash/null, ANR/"a1"] plus a stored FatalCrash/"c9" give
        // [ANR/"a1", FatalCrash/"c9"]. The new row always goes last.
        val rows = read(incident.sessionId)
            .filterNot { it.incidentType == incident.incidentType && it.incidentId == null } + incident
        // org.json's put with a null value leaves the key out, so a row with no incident id has no
        // "incident_id" key. read relies on that through has().
        val json = JSONArray(rows.map { row ->
            JSONObject().put("incident_id", row.incidentId).put("type", row.incidentType.name)
                .put("status", row.validationStatus).put("id", row.id)
        })
        // apply() writes asynchronously, but the in-memory preferences already hold the new value
        // for the next read.
        preferences?.edit()?.putString(incident.sessionId, json.toString())?.apply()
    }

    @Synchronized
    fun retrieveIncidents(sessionIds: List<String>): List<SessionIncident> = sessionIds.flatMap(::read)

    @Synchronized
    fun deleteIncidents(sessionIds: List<String>) {
        preferences?.edit()?.apply { sessionIds.forEach { remove(it) } }?.apply()
    }

    private fun read(sessionId: String): List<SessionIncident> {
        // A session with no stored key gives an empty list. Stored text that isn't a JSON array
        // throws JSONException to the caller.
        val json = JSONArray(preferences?.getString(sessionId, null) ?: return emptyList())
        return (0 until json.length()).map(json::getJSONObject).map { row ->
            SessionIncident(
                sessionId,
                row.optString("incident_id").takeIf { row.has("incident_id") },
                Incident.Type.valueOf(row.getString("type")),
                row.getInt("status"),
                row.getLong("id")
            )
        }
    }
}
