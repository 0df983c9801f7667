/*
 * Uploads each cached ANR with its screenshot files. After a send it deletes the cache file and
 * the screenshot folder, then reports the sent crash. A failure at any step is logged and the loop
 * moves to the next ANR; a failure before the delete leaves that file cached for a later run.
 */
package com.instabug.anr.network

import com.instabug.anr.cache.AnrCache
import com.instabug.commons.logging.getOrLogError
import com.instabug.commons.metadata.CrashMetadataMapper
import com.instabug.commons.metadata.CrashSentCallbackDispatcher
import com.instabug.library.InstabugNetworkJob
import com.instabug.library.network.ServiceStandIn
import java.io.File

/**
 * Uploads the cached ANRs (with their repro screenshots) to the service, drops each sent one from
 * the cache and tells the crash-sent callback.
 */
class AnrUploader private constructor() : InstabugNetworkJob() {

    /**
     * The method is synchronized because the single shared instance could be started twice, and
     * the runs would then overlap on the same cache files.
     */
    @Synchronized
    override fun start() {
        AnrCache.retrieve().forEach { (file, anr) ->
            runCatching {
                val screenshots = anr.reproScreenshotsDir?.let { File(it).listFiles() }.orEmpty()
                    .filter(File::isFile).associate { it.name to it.readBytes() }
                anr.temporaryServerToken = ServiceStandIn.upload("anr", anr.toJson(), screenshots)
                file.delete()
                anr.reproScreenshotsDir?.let { File(it).deleteRecursively() }
                CrashSentCallbackDispatcher.onCrashSent(CrashMetadataMapper().toCrashMetadata(anr))
            }.getOrLogError(Unit, "Couldn't upload the ANR ${file.name}")
        }
    }

    companion object {
        private val uploader = AnrUploader()

        @JvmStatic
        fun instance() = uploader

        @JvmStatic
        fun getInstance(): InstabugNetworkJob = uploader
    }
}
