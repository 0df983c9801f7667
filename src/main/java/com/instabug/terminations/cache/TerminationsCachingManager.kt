/*
 * save writes toJson's output to termination.json in the termination's saving directory, retrieve
 * lists the Termination incidents directory and rebuilds each readable file with fromJson, and
 * delete removes the directory. save, retrieve and delete lock the same instance, so through one
 * manager they don't interleave; update goes through save.
 */
package com.instabug.terminations.cache

import android.content.Context
import android.net.Uri
import com.instabug.commons.caching.DiskHelper
import com.instabug.commons.models.Incident
import com.instabug.commons.models.IncidentMetadata
import com.instabug.library.model.Attachment
import com.instabug.terminations.di.ServiceLocator
import com.instabug.terminations.model.Termination
import com.instabug.terminations.model.TerminationFactory
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * Keeps each termination as a JSON file in its own incident directory (its state file and
 * screenshots zip sit beside it). The in-memory state is not kept: it is read back from stateUri.
 */
class TerminationsCachingManager {

    @Synchronized
    fun save(context: Context, termination: Termination) {
        // mkdirs creates the incident directory on the first save; on later saves it already
        // exists and writeText replaces the file.
        val dir = termination.getSavingDirOnDisk(context).apply { mkdirs() }
        File(dir, FILE_NAME).writeText(toJson(termination).toString())
    }

    /** Saves again with the app's context; without one nothing is written. */
    fun update(termination: Termination) {
        ServiceLocator.getAppContext()?.let { save(it, termination) }
    }

    /** Every cached termination, oldest first. */
    @Synchronized
    fun retrieve(context: Context): List<Termination> =
        DiskHelper.getIncidentsDirectory(context, Incident.Type.Termination.name).listFiles().orEmpty()
            .mapNotNull { dir ->
                File(dir, FILE_NAME).takeIf(File::exists)
                    ?.let { runCatching { fromJson(JSONObject(it.readText())) }.getOrNull() }
            }.sortedBy { it.terminationId }

    /** Removes the termination with its directory (state file and remaining attachments). */
    @Synchronized
    fun delete(context: Context, termination: Termination) {
        // Removes the JSON file and everything beside it; a partial failure is not reported.
        termination.getSavingDirOnDisk(context).deleteRecursively()
    }

    /**
     * Keys must match the ones fromJson reads; org.json's put drops a key whose value is null,
     * such as a missing state_uri, and fromJson reads that back as null.
     */
    private fun toJson(termination: Termination) = JSONObject()
        .put("id", termination.terminationId)
        .put("uuid", termination.metadata.uuid)
        .put("attempts", termination.getAttempts())
        .put("activity", termination.getActivityName())
        .put("state_uri", termination.stateUri?.toString())
        .put("session_id", termination.sessionId)
        .put("attachments", JSONArray(termination.attachments.map {
            // All four Attachment fields are kept; type is stored by its enum name.
            JSONObject().put("name", it.name).put("path", it.localPath)
                .put("type", it.type?.name).put("encrypted", it.isEncrypted)
        }))

    /**
     * id and uuid go to the factory; every other field is set on the built termination inside the
     * block.
     */
    private fun fromJson(json: JSONObject) =
        TerminationFactory.createTerminationWith(json.getLong("id"), IncidentMetadata(json.stringOrNull("uuid"))) {
            // A file without an attempts key reads back as 1 attempt.
            it.setAttempts(json.optInt("attempts", 1))
            it.setActivityName(json.stringOrNull("activity"))
            it.stateUri = json.stringOrNull("state_uri")?.let(Uri::parse)
            it.sessionId = json.stringOrNull("session_id")
            val attachments = json.optJSONArray("attachments") ?: JSONArray()
            it.attachments = (0 until attachments.length()).map { i ->
                val item = attachments.getJSONObject(i)
                Attachment().apply {
                    name = item.stringOrNull("name")
                    localPath = item.stringOrNull("path")
                    // valueOf throws on an unknown name, and runCatching in retrieve then skips
                    // this whole termination.
                    type = item.stringOrNull("type")?.let(Attachment.Type::valueOf)
                    isEncrypted = item.optBoolean("encrypted")
                }
            }
        }

    /**
     * isNull is true for a missing key and for JSON null, so both read back as null rather than
     * getString throwing or returning the text null.
     */
    private fun JSONObject.stringOrNull(key: String): String? = if (isNull(key)) null else getString(key)

    private companion object {
        const val FILE_NAME = "termination.json"
    }
}
