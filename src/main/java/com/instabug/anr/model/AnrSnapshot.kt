/*
 * Builds AnrModel objects in two ways. captureMainThread reads the live main thread's stack plus
 * the stacks of all threads, while createAnr parses an exit-info trace through the trace parser.
 * Both produce an error JSON with the main thread under "thread" and an "error" object, plus a
 * JSON array of threads, so foreground and background ANRs share one form.
 */
package com.instabug.anr.model

import android.content.Context
import android.os.Looper
import com.instabug.bganr.BgAnrTraceParser
import com.instabug.commons.caching.DiskHelper
import com.instabug.commons.models.Incident
import com.instabug.commons.models.IncidentMetadata
import com.instabug.library.core.InstabugCore
import com.instabug.library.model.State
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.InputStream

/**
 * Makes ANR models: from the live main thread (foreground ANRs) or from an exit-info trace
 * (background ANRs), both in the trace parser's JSON form.
 */
class AnrSnapshot {

    fun captureMainThread(context: Context): AnrModel {
        val mainThread = Looper.getMainLooper().thread
        val frames = mainThread.stackTrace
        val error = JSONObject()
            .put("thread", threadJson(mainThread))
            .put("error", JSONObject()
                .put("name", NAME)
                .put("exception", DESCRIPTION)
                .put("stackTrace", DESCRIPTION + "\n" + frames.joinToString("") { "\t at $it\n" })
                .put("location", frames.firstOrNull()?.let { "${it.fileName}:${it.lineNumber}" }))
        val threads = JSONArray()
        // getAllStackTraces includes the main thread, so the array repeats it alongside the error
        // JSON.
        Thread.getAllStackTraces().forEach { (thread, stack) ->
            threads.put(threadJson(thread).put("stackTrace", stack.joinToString("") { "\t at $it\n" }))
        }
        return AnrModel(
            IncidentMetadata.Factory.create(), Incident.Type.ANR,
            InstabugCore.getRunningSession()?.id.orEmpty(), error.toString(), threads.toString(),
            State.Builder(context).build(), null
        )
    }

    /**
     * Null when the trace holds no main thread.
     */
    fun createAnr(
        context: Context,
        traceStream: InputStream,
        state: State?,
        metadata: IncidentMetadata,
        sessionId: String,
        reproDir: File?
    ): AnrModel? {
        val (error, threads) = traceStream.use { BgAnrTraceParser().parseTrace(it, NAME, DESCRIPTION) }
        // A parse without an "error" key means the trace held no main thread, so no ANR is made.
        if (!error.has("error")) return null
        // The screenshots are kept in the ANR's own folder: the session's folder is cleansed
        // before the ANR is uploaded.
        val savingDir = DiskHelper.getIncidentSavingDirectory(context, Incident.Type.BG_ANR.name, metadata.uuid.toString())
        // The copy happens only when the repro folder exists; otherwise the ANR carries no
        // screenshots dir.
        val kept = reproDir?.takeIf(File::isDirectory)?.let { it.copyRecursively(savingDir, overwrite = true); savingDir }
        return AnrModel(
            metadata, Incident.Type.BG_ANR, sessionId, error.toString(), threads.toString(),
            state, kept?.absolutePath
        )
    }

    private fun threadJson(thread: Thread) = JSONObject()
        .put("threadName", thread.name)
        .put("threadId", thread.id)
        .put("threadPriority", thread.priority)
        .put("threadState", thread.state.name)
        .put("threadGroup", thread.threadGroup?.let { JSONObject().put("name", it.name) })

    internal companion object {
        const val NAME = "ANRError"
        const val DESCRIPTION = "Application Not Responding for at least 5000 ms."
    }
}
