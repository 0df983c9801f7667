package com.instabug.bganr

import java.io.InputStream
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class BgAnrTraceParser {

    /**
     * JvmOverloads lets Java callers omit the two limits, which default to 200 dalvik threads and
     * 100 stack frames per thread.
     */
    @JvmOverloads
    @Throws(JSONException::class)
    fun parseTrace(
        traceStream: InputStream,
        message: String,
        exception: String,
        dalvikLimit: Int = 200,
        maxStackTraceDepth: Int = 100
    ): Pair<JSONObject, JSONArray> {
        val builder = ThreadReportBuilder(dalvikLimit, maxStackTraceDepth, message, exception)

        // Blank lines are removed before mapping, so the builder never receives an empty record.
        TraceLineReader().readTraceLines(traceStream)
            .filterNot(IsBlankPredicate)
            .map(LineToRecordMapper)
            .forEach(builder::addThread)

        return builder.buildReport()
    }
}
