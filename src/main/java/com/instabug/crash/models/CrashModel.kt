package com.instabug.crash.models

import com.instabug.commons.models.Incident
import com.instabug.commons.models.IncidentMetadata
import com.instabug.library.model.State

/**
 * A crash report; [errorData] is JSON text with an "error" object (name, message, stackTrace), and
 * [temporaryServerToken] is the id the service gave it.
 */
class CrashModel(
    val metadata: IncidentMetadata,
    val type: Incident.Type,
    val errorData: String?,
    val state: State?
) {
    var temporaryServerToken: String? = null
}

/**
 * What the app's OnCrashSentCallback learns about a sent crash or ANR.
 */
data class CrashMetadata(
    val temporaryServerToken: String?,
    val errorType: String,
    val incidentType: String,
    val errorMessage: String?,
    val userAttributes: Map<String, String>?
)
