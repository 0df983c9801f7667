/*
 * Parses one thread block of a text thread dump into JSON. A header regex pulls the name,
 * priority, tid and state from the quoted first line, and a second regex yields each "  at
 * ...(location)" frame lazily. threadToJson and errorToJson both build the thread object from
 * threadJson and a stack string from buildStackTrace, which caps the frames and counts those
 * dropped. errorToJson also adds the top frame's location.
 */
package com.instabug.bganr

import java.util.regex.Pattern

import org.json.JSONObject

class TraceLine(private val threadBlock: String) {

    /**
     * Matched once on first use and reused by isMainThread and isTerminated. If find() fails,
     * group() throws IllegalStateException, which their runCatching turns into false.
     */
    private val attrsMatcher by lazy {
        // Group 1 is the quoted name, group 2 the prio digits, group 3 the tid digits, and group 4
        // the first letters-only word after them, taken as the state.
        val pattern = """^"(.*)"(?: daemon)*(?: prio=(\d+))*(?: tid=(\d+))*(?: ([a-zA-Z]+))*(?: .*)*"""
        val matched = Pattern.compile(pattern).matcher(threadBlock)
        matched.find()
        matched
    }

    private fun topFrameLocation(): String? {
        val location = frames().firstOrNull()?.second ?: return null

        // A location with a colon, like Foo.java:42, is kept as is; "Native Method" becomes
        // "Native Method:-2", and anything else gets ":-1".
        return if (location.matches(Regex("(.*):(.*)"))) {
            location
        } else if (location.equals("Native Method", true)) {
            "$location:-2"
        } else {
            "$location:-1"
        }
    }

    private fun frames(): Sequence<Pair<String, String?>> = sequence {
        val pattern = """ {2}at (.*\((.*)\))"""
        val matched = Pattern.compile(pattern).matcher(threadBlock)

        kotlin.runCatching {
            while (matched.find()) {
                // Each frame pairs its formatted line with the text inside the parentheses, e.g. "
                // at a.B.c(B.java:10)" yields ("\t at a.B.c(B.java:10)\n", "B.java:10").
                yield("\t at ${matched.group(1)}\n" to matched.group(2))
            }
        }
    }

    private fun threadJson(): JSONObject {
        val threadJson = JSONObject()
        val pattern = """^"(.*)"(?: daemon)*(?: prio=(\d+))*(?: tid=(\d+))*(?: ([a-zA-Z]+))*(?: .*)*"""
        val matched = Pattern.compile(pattern).matcher(threadBlock)
        matched.find()

        kotlin.runCatching {
            matched.group(1)?.let { threadJson.put("threadName", it) }
            matched.group(3)?.toLongOrNull()?.let { threadJson.put("threadId", it) }
            matched.group(2)?.toIntOrNull()?.let { threadJson.put("threadPriority", it) }
            matched.group(4)?.let { threadJson.put("threadState", it) }
        }

        val threadGroupJson = JSONObject()
        val groupRegex = Pattern.compile("""group="(.*)"""").matcher(threadBlock)
        groupRegex.find()

        kotlin.runCatching {
            groupRegex.group(1)?.let {
                threadGroupJson.put("name", it)
            }
            // An empty group object puts null, which JSONObject.put treats as removing the key, so
            // threadGroup appears only when a group was found.
            threadJson.put("threadGroup", threadGroupJson.takeIf { it.length() > 0 })
        }

        return threadJson
    }

    fun isMainThread(): Boolean {
        return kotlin.runCatching {
            attrsMatcher.group(1)?.equals("main", ignoreCase = true) ?: false
        }.getOrDefault(false)
    }

    fun isTerminated(): Boolean {
        return kotlin.runCatching {
            attrsMatcher.group(4)?.equals(Thread.State.TERMINATED.name, ignoreCase = true) ?: false
        }.getOrDefault(false)
    }

    fun threadToJson(
        isMain: Boolean,
        maxStackTraceDepth: Int
    ): JSONObject {
        return JSONObject().apply {

            val json = threadJson()
            val (stackTrace, droppedFrames) = buildStackTrace(maxStackTraceDepth, null)

            json.put("isMain", isMainThread() && isMain)
            json.put("isCrashing", false)
            json.put("stackTrace", stackTrace)
            json.put("droppedFrames", droppedFrames)

            put("thread", json)
        }
    }

    fun errorToJson(
        message: String,
        exception: String
    ): JSONObject {
        return JSONObject().apply {
            put("thread", threadJson())

            put("error", JSONObject().apply {
                put("name", message)
                put("exception", exception)
                val exceptionStackTrace = buildStackTrace(Int.MAX_VALUE, exception).first
                put("stackTrace", exceptionStackTrace)
                topFrameLocation()?.let { put("location", it) }
            })
        }
    }

    private fun buildStackTrace(
        maxStackTraceDepth: Int,
        message: String?
    ): Pair<String, Int> {
        var frameDepth = 0
        val stackTrace = buildString {
            when (message) {
                null -> {
                    //process trace without an error
                }
                else -> {
                    append(message).appendLine()
                }
            }

            // frameDepth counts every frame, including skipped ones, so with a depth of 2 and 5
            // frames, the first 2 are appended and droppedFrames is 3.
            frames()
                .onEach { frameDepth++ }
                .filter { frameDepth <= maxStackTraceDepth }
                .forEach { (frame, _) -> append(frame) }
        }

        val droppedFrames =
            (frameDepth - maxStackTraceDepth).takeIf { it > 0 }
                ?: 0

        return stackTrace to droppedFrames
    }
}
