package com.instabug.library.sessionV3.manager

import com.instabug.commons.session.SessionDataController
import com.instabug.library.SessionLifecycleManager
import com.instabug.library.model.v3Session.SessionEndEvent
import com.instabug.library.model.v3Session.SessionEvent
import com.instabug.library.model.v3Session.SessionStartEvent
import com.instabug.library.network.ServiceStandIn
import com.instabug.library.sessionV3.di.SessionV3ServiceLocator
import com.instabug.library.sessionV3.sync.SessionBatchFilter
import org.json.JSONObject

/**
 * Records sessions (start, end, manual) and syncs the ended ones, with the features' data for
 * them, once the features say that data is ready.
 */
object SessionV3Manager {

    /** Session id -> {"started_at", "ended_at", "manual"}; a session the process died in has no end. */
    private var sessionsJson: String by SessionV3ServiceLocator.persistedProperty("ibg_v3_sessions", "{}")

    @Volatile
    private var startedSessionId: String? = null

    @Synchronized
    fun handleEvent(event: SessionEvent) {
        val sessions = JSONObject(sessionsJson)
        when (event) {
            is SessionStartEvent -> SessionLifecycleManager.getInstance().runningSession?.let { session ->
                startedSessionId = session.id
                sessions.put(session.id, JSONObject().put("started_at", session.startTime).put("manual", event.manual))
            }
            is SessionEndEvent -> startedSessionId?.let { id ->
                sessions.optJSONObject(id)?.put("ended_at", System.currentTimeMillis())
                startedSessionId = null
            }
        }
        sessionsJson = sessions.toString()
    }

    /**
     * Sends the sessions other than the running one that [filter] picks, then drops their data.
     */
    @Synchronized
    fun syncSessions(filter: SessionBatchFilter) {
        val sessions = JSONObject(sessionsJson)
        val runningId = SessionLifecycleManager.getInstance().runningSession?.id
        val ready = filter(sessions.keys().asSequence().filter { it != runningId }.toList())
        if (ready.isEmpty()) return
        val data = SessionDataController.collectSessionsData(ready)
        ready.forEach { id ->
            ServiceStandIn.upload("session", (sessions.optJSONObject(id) ?: JSONObject()).put("id", id).put("data", data[id]))
            sessions.remove(id)
        }
        SessionDataController.dropSessionData(ready)
        sessionsJson = sessions.toString()
    }
}
