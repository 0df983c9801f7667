/*
 * Links an incident to its session; validated means validationStatus above zero, and id defaults
 * to creation time in milliseconds.
 */
package com.instabug.commons.session

import com.instabug.commons.models.Incident

data class SessionIncident(
    val sessionId: String,
    val incidentId: String?,
    val incidentType: Incident.Type,
    val validationStatus: Int = 0,
    val id: Long = System.currentTimeMillis(),
) {
    val isValidated: Boolean get() = validationStatus > 0
}
