// Stand-in for the bug-reporting service's servers: it keeps every upload it is given (ANRs,
// fatal hangs, terminations, bug reports, crashes, sessions...) in memory, in order, so that a test
// can read them, and answers the SDK's features request from a settable features response.
package com.instabug.library.network

import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

object ServiceStandIn {

    /** One upload: what [kind] of report it was, its JSON body, its files by name, and its server id. */
    class Upload(val kind: String, val payload: JSONObject, val files: Map<String, ByteArray>, val id: String)

    private val received = CopyOnWriteArrayList<Upload>()
    private val ids = AtomicInteger()

    /**
     * The features response the SDK fetches when it starts: which crash features are on (anr,
     * fatal_hangs, bg_anr, metadata_callback), APM, diagnostics, and manual session control.
     */
    @Volatile
    @JvmStatic
    var featuresResponse: String = """
        {"crashes":{"enabled":true,"anr":true,"fatal_hangs":true,"bg_anr":true,"metadata_callback":true},
         "apm":{"network_sanitization":true,"network_log_listener":true},
         "diagnostics":{"enabled":true},
         "control_session_manually":false}
    """.trimIndent()

    /**
     * Records an upload and answers with the id the server gives it. The file bytes are copied, so
     * the SDK may delete its files afterwards.
     */
    @JvmStatic
    @JvmOverloads
    fun upload(kind: String, payload: JSONObject, files: Map<String, ByteArray> = emptyMap()): String {
        val id = "srv-${ids.incrementAndGet()}"
        received += Upload(kind, JSONObject(payload.toString()), files.mapValues { it.value.copyOf() }, id)
        return id
    }

    @JvmStatic
    fun uploads(): List<Upload> = received.toList()

    @JvmStatic
    fun uploads(kind: String): List<Upload> = received.filter { it.kind == kind }
}
