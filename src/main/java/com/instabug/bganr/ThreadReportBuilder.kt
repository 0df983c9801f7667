/*
 * Builds a JSON thread report from TraceLine entries passed one by one to addThread, followed by a
 * buildReport call. The first main thread seen counts as the crashed thread and supplies the
 * report object. Terminated threads are only counted, and other threads are kept until the limit
 * is reached.
 */
package com.instabug.bganr

import org.json.JSONArray
import org.json.JSONObject

internal class ThreadReportBuilder(
    private val threadLimit: Int,
    private val maxStackTraceDepth: Int,
    private val message: String,
    private val exception: String
) {

    private var crashFound = false
    private var totalThreads = 0
    private var terminatedThreads = 0

    private val threads = JSONArray()

    /**
     * Stays an empty object, apart from the counts added by buildReport, if no main thread is ever
     * added.
     */
    private var report = JSONObject()

    private val isThreadLimitReached: Boolean
        get() {
            // One slot stays free until the crashed thread is found: with threadLimit 5, only 4
            // other threads are kept before it.
            val limit = if (crashFound) {
                threadLimit
            } else {
                threadLimit - 1
            }
            return threads.length() >= limit
        }

    fun addThread(threadObject: TraceLine) {
        ++totalThreads
        val isCrashed = threadObject.isMainThread() && !crashFound
        when {
            threadObject.isTerminated() && !isCrashed -> {
                ++terminatedThreads
            }

            // We'll always process a crashed thread, even if the thread limit has been reached.
            !isCrashed && isThreadLimitReached -> {
                return
            }

            else -> {
                threads.put(threadObject.threadToJson(!crashFound, maxStackTraceDepth))
                if (isCrashed) {
                    crashFound = true
                    report = threadObject.errorToJson(message, exception)
                }
            }
        }
    }

    fun buildReport(): Pair<JSONObject, JSONArray> {
        // Threads neither stored nor terminated count as dropped, so 10 total, 2 terminated and 5
        // stored give 3.
        val droppedThreads = totalThreads - terminatedThreads - threads.length()
        report.put("droppedThreads", droppedThreads)
        report.put("terminatedThreads", terminatedThreads)
        return Pair(report, threads)
    }
}
