/*
 * Builds CrashMetadata from ANR and crash models by parsing errorData JSON, reading its "error"
 * object, labelling the incident type and turning the state's user attributes into a string map.
 */
package com.instabug.commons.metadata

import com.instabug.anr.model.AnrModel
import com.instabug.anr.model.AnrSnapshot
import com.instabug.commons.models.Incident
import com.instabug.crash.models.CrashMetadata
import com.instabug.crash.models.CrashModel
import com.instabug.library.model.State
import com.instabug.library.util.extensions.toMap
import org.json.JSONObject

/**
 * Converts ANR and crash models to CrashMetadata.
 */
internal class CrashMetadataMapper : MetadataConverter {

    /**
     * Returns null when the state has no userAttributes; otherwise entries with null values are
     * dropped and each remaining value becomes its toString() text.
     */
    private fun getUserAttributesMap(state: State): Map<String, String>? {
        return state.userAttributes?.let { attributesString ->
            toMap(JSONObject(attributesString))?.filter { it.value != null }
                ?.mapValues { it.value.toString() }
        }
    }

    //region ANR helpers
    private fun getException(jsonObject: JSONObject): String {
        // A missing key yields an empty string rather than null.
        return jsonObject.optString("exception")
    }

    private fun getErrorObject(jsonObject: JSONObject): JSONObject? {
        return jsonObject.optJSONObject("error")
    }

    //endregion

    //region Crash helpers
    private fun getMessage(jsonObject: JSONObject): String? {
        return jsonObject.optString("message")
    }

    private fun getName(jsonObject: JSONObject): String {
        return jsonObject.optString("name")
    }

    //endregion

    override fun toCrashMetadata(anr: AnrModel): CrashMetadata {
        // Throws JSONException if errorData is not valid JSON.
        val jsonObjectError = anr.errorData?.let { JSONObject(it) }?.let { getErrorObject(it) }
        // A blank or missing exception becomes null, so the ANR description fallback is used.
        val exception = jsonObjectError?.let { getException(it)?.takeIf { it.isNotBlank() } }

        return CrashMetadata(
            anr.temporaryServerToken,
            AnrSnapshot.NAME,
            getTypeName(anr.type),
            exception ?: AnrSnapshot.DESCRIPTION,
            anr.state?.let(::getUserAttributesMap)
        )
    }

    override fun toCrashMetadata(crash: CrashModel): CrashMetadata {
        val jsonObjectCrash = crash.errorData?.let { JSONObject(it) }
        val errorObject = jsonObjectCrash?.let { getErrorObject(it) }
        // A crash without an error object gets an empty name and a null message.
        return CrashMetadata(
            crash.temporaryServerToken.toString(),
            errorObject?.let { getName(it) } ?: "",
            getTypeName(crash.type),
            errorObject?.let { getMessage(it) },
            crash.state?.let(::getUserAttributesMap)
        )
    }

    /**
     * Fatal and non-fatal crashes get display labels; any other type uses its enum name.
     */
    private fun getTypeName(type: Incident.Type): String = when (type) {
        Incident.Type.NonFatalCrash -> "Non-Fatal"
        Incident.Type.FatalCrash -> "Crash"
        else -> type.name
    }
}
