/*
 * Wires fatal hang detection together: the watcher thread, the sync executor, a cache of one JSON
 * file per hang, a synchronizer that uploads those files and an updater that drops them.
 * HangWatcherTask saves an ongoing file once a hang begins, then completes it with its duration.
 * The synchronizer skips a file that is still ongoing under this process id. A hang whose process
 * died is left ongoing under the old pid, so it is uploaded on a later start.
 */
package com.instabug.fatalhangs.di

import android.os.Looper
import android.os.Process
import com.instabug.commons.configurations.ConfigurationsHandler
import com.instabug.commons.logging.getOrLogError
import com.instabug.crash.di.CrashLocator
import com.instabug.fatalhangs.FatalHangsFeatureConfigurations
import com.instabug.fatalhangs.HangWatcherTask
import com.instabug.library.Instabug
import com.instabug.library.core.InstabugCore
import com.instabug.library.model.State
import com.instabug.library.network.ServiceStandIn
import com.instabug.library.util.threading.ThreadTrackingExecutor
import org.json.JSONObject
import java.io.File
import java.util.UUID
import java.util.concurrent.Executor

internal object FatalHangsLocator {

    private val syncExecutor by lazy { ThreadTrackingExecutor("IBG-fatal-hangs") }

    /**
     * This is the same settings handler CrashPlugin feeds with features responses.
     */
    fun getConfigurationsProvider(): ConfigurationsHandler = CrashLocator.createDefaultSettings()

    fun getExecutor(): Executor? = syncExecutor

    /**
     * The thread is a daemon, so the watcher never keeps the process alive on its own.
     */
    fun createHangWatcherThread(task: HangWatcherTask) = Thread(task, "IBG-hang-watcher").apply { isDaemon = true }

    fun getSynchronizer() = FatalHangsSynchronizer

    fun getConfigurationsUpdater() = FatalHangsConfigurationsUpdater

    fun getFeatureConfigurations() = FatalHangsFeatureConfigurations
}

/**
 * Fatal hangs waiting for upload, one JSON file each under <filesDir>/instabug/fatal_hangs. A hang
 * still going on in this process is marked "ongoing" with the process id.
 */
internal object FatalHangsCache {

    private val directory: File?
        get() = Instabug.getApplicationContext()?.let { File(it.filesDir, "instabug${File.separator}fatal_hangs") }

    /**
     * Returns null when there is no context. Otherwise the file is named after its random id and
     * written at once, so it exists even if the process dies during the hang.
     */
    fun saveOngoing(startedAt: Long): File? {
        val context = Instabug.getApplicationContext() ?: return null
        val dir = directory?.apply { mkdirs() } ?: return null
        val json = JSONObject()
            .put("id", UUID.randomUUID().toString())
            .put("pid", Process.myPid())
            .put("ongoing", true)
            .put("started_at", startedAt)
            .put("session_id", InstabugCore.getRunningSession()?.id)
            .put("main_thread_stack", Looper.getMainLooper().thread.stackTrace.joinToString("") { "\t at $it\n" })
            .put("state", JSONObject(State.Builder(context).build().toJson()))
        return File(dir, "${json.getString("id")}.json").apply { writeText(json.toString()) }
    }

    /**
     * Rewrites the file with ongoing false and the duration. A null or already deleted file is
     * skipped, for example one dropped by the updater while the hang lasted.
     */
    fun complete(hang: File?, durationMs: Long) {
        hang?.takeIf(File::exists)?.let {
            it.writeText(JSONObject(it.readText()).put("ongoing", false).put("duration", durationMs).toString())
        }
    }

    /**
     * Only ".json" files count. A missing directory or context gives an empty list.
     */
    fun files(): List<File> = directory?.listFiles { file -> file.name.endsWith(".json") }?.toList().orEmpty()
}

/**
 * Uploads the cached hangs, except one still going on in this process.
 */
internal object FatalHangsSynchronizer {
    fun sync() {
        // With the feature off, files are left in place here; FatalHangsConfigurationsUpdater is
        // what deletes them.
        if (!FatalHangsFeatureConfigurations.isEnabled) return
        FatalHangsCache.files().forEach { file ->
            runCatching {
                val hang = JSONObject(file.readText())
                // Example: a file with ongoing true and pid 1234, read by process 5678, came from
                // a process that ended during the hang, so it is uploaded. The same file read by
                // process 1234 is skipped until complete() marks it ongoing false.
                if (hang.optBoolean("ongoing") && hang.optInt("pid") == Process.myPid()) return@forEach
                ServiceStandIn.upload("fatal_hang", hang)
                // The file is deleted only after upload returns without throwing. A failure is
                // logged and reported, and the file stays for the next sync.
                file.delete()
            }.getOrLogError(Unit, "Couldn't sync the fatal hang ${file.name}")
        }
    }
}

/**
 * Applies the feature configurations: with the feature off, the cached hangs are dropped.
 */
internal object FatalHangsConfigurationsUpdater {
    fun update(configurations: FatalHangsFeatureConfigurations) {
        // Every cached file is deleted, including one for a hang still going on. Its later
        // complete() then finds no file and does nothing.
        if (!configurations.isEnabled) FatalHangsCache.files().forEach(File::delete)
    }
}
