/*
 * Builds a non-fatal crash from a throwable and the current state, uploads it by calling
 * ServiceStandIn directly on the caller's thread, then passes the crash's metadata to the callback
 * dispatcher. Nothing is built or sent when there is no context or crash reporting is off.
 */
package com.instabug.crash

import android.util.Log
import com.instabug.commons.metadata.CrashMetadataMapper
import com.instabug.commons.metadata.CrashSentCallbackDispatcher
import com.instabug.commons.models.Incident
import com.instabug.commons.models.IncidentMetadata
import com.instabug.crash.di.CrashLocator
import com.instabug.crash.models.CrashModel
import com.instabug.library.Instabug
import com.instabug.library.model.State
import com.instabug.library.network.ServiceStandIn
import org.json.JSONObject

object CrashReporting {

    /**
     * Reports a non-fatal crash with the current state, when crash reporting is enabled, then
     * tells the crash-sent callback.
     */
    @JvmStatic
    @JvmOverloads
    fun reportException(throwable: Throwable, errorMessage: String? = null) {
        val context = Instabug.getApplicationContext() ?: return
        if (!CrashLocator.getConfigurations().isCrashReportingEnabled()) return
        // The same error object goes into both the model's errorData and the upload payload.
        val error = JSONObject()
            .put("name", throwable.javaClass.name)
            .put("message", throwable.message)
            .put("stackTrace", Log.getStackTraceString(throwable))
        val crash = CrashModel(
            IncidentMetadata.Factory.create(), Incident.Type.NonFatalCrash,
            JSONObject().put("error", error).toString(), State.Builder(context).build()
        )
        // A null state is sent as an empty JSON object, "{}".
        val payload = JSONObject()
            .put("id", crash.metadata.uuid)
            .put("type", crash.type.name)
            .put("error", error)
            .put("error_message", errorMessage)
            .put("state", JSONObject(crash.state?.toJson() ?: "{}"))
        // The token is set on the model before mapping, so the metadata the app receives carries
        // it.
        crash.temporaryServerToken = ServiceStandIn.upload("crash", payload)
        CrashSentCallbackDispatcher.onCrashSent(CrashMetadataMapper().toCrashMetadata(crash))
    }
}
