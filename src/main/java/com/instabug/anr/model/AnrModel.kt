/*
 * Holds one ANR incident and round-trips it through JSON. toJson writes every field under fixed
 * keys, and fromJson reads them back, turning empty strings into null. fromJson restores anrType
 * after construction, because it is not a constructor parameter.
 */
package com.instabug.anr.model

import com.instabug.commons.models.Incident
import com.instabug.commons.models.IncidentMetadata
import com.instabug.library.model.State
import org.json.JSONObject

/**
 * An ANR: [errorData] is the error JSON (main thread, "error" with exception and stack), and
 * [threadsData] the JSON array of the other threads.
 */
class AnrModel(
    val metadata: IncidentMetadata,
    val type: Incident.Type,
    private val sessionId: String,
    val errorData: String?,
    val threadsData: String?,
    val state: State?,
    val reproScreenshotsDir: String?
) {
    var temporaryServerToken: String? = null
    /**
     * This is kept out of the constructor, so fromJson sets it afterwards. It stays 0 when the key
     * is missing, because optInt falls back to 0.
     */
    private var anrType = 0

    fun setAnrType(type: Int) {
        anrType = type
    }

    fun sessionId() = sessionId

    fun toJson(): JSONObject = JSONObject()
        .put("id", metadata.uuid)
        .put("type", type.name)
        .put("anr_type", anrType)
        .put("session_id", sessionId)
        .put("error", errorData)
        .put("threads", threadsData)
        .put("state", state?.toJson())
        .put("repro_dir", reproScreenshotsDir)

    companion object {
        // This throws if "type" or "session_id" is missing or if the type name is unknown;
        // AnrCache.retrieve skips such files.
        @JvmStatic
        fun fromJson(json: JSONObject) = AnrModel(
            IncidentMetadata(json.optString("id").ifEmpty { null }),
            Incident.Type.valueOf(json.getString("type")),
            json.getString("session_id"),
            json.optString("error").ifEmpty { null },
            json.optString("threads").ifEmpty { null },
            json.optString("state").ifEmpty { null }?.let(State::fromJson),
            json.optString("repro_dir").ifEmpty { null }
        ).also { it.setAnrType(json.optInt("anr_type")) }
    }
}
