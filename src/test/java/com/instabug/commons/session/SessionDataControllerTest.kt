/*
 * Checks that incidents linked to a session through CommonsLocator's session linker appear in that
 * session's upload once the session ends. It also checks that collecting the same session again
 * returns an empty array.
 */
package com.instabug.commons.session

import android.app.Activity
import com.instabug.commons.di.CommonsLocator
import com.instabug.commons.models.Incident
import com.instabug.library.core.InstabugCore
import com.instabug.library.network.ServiceStandIn
import com.instabug.library.sessionV3.sync.allFilter
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionDataControllerTest {
    @Test
    fun sessionSyncCollectsTheLinkedIncidentsAndDropsThem() {
        // Background, then foreground: a fresh session of this app.
        Robolectric.buildActivity(Activity::class.java).setup().pause().stop()
        // This activity's start begins the session whose id is read next.
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        val session = InstabugCore.getRunningSession()!!.id
        with(CommonsLocator.getSessionLinker()) {
            reportPendingIncident(session, Incident.Type.BG_ANR)
            reportIncident(session, "anr-1", Incident.Type.ANR)
            // The verdict replaces the pending row.
            reportIncident(session, null, Incident.Type.BG_ANR)
        }
        controller.pause().stop() // the session ends
        // Readiness is reported for every session, after which the last upload for this session id
        // is read from ServiceStandIn.
        InstabugCore.notifyV3SessionDataReadiness(allFilter)
        val data = ServiceStandIn.uploads("session").last { it.payload.getString("id") == session }.payload.getJSONArray("data")
        // Two rows are uploaded: the ANR with its id, and the BG_ANR verdict with a null id; both
        // are validated.
        assertEquals(
            listOf("anr-1 ANR true", "null BG_ANR true"),
            (0 until data.length()).map(data::getJSONObject).map { "${it.opt("incident_id")} ${it.get("incident_type")} ${it.get("validated")}" }
        )
        // The rows were dropped after the sync, so collecting again finds none.
        assertEquals(0, (SessionDataController.collectSessionsData(listOf(session))[session] as JSONArray).length())
    }
}
