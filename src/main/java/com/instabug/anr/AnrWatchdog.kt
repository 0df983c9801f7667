package com.instabug.anr

import android.os.Handler
import android.os.Looper
import com.instabug.anr.configuration.AnrConfiguration
import com.instabug.anr.model.AnrModel
import com.instabug.anr.model.AnrSnapshot
import com.instabug.library.Instabug
import com.instabug.library.core.InstabugCore

/**
 * What the ANR watchdog tells its owner.
 */
interface AnrEventListener {
    fun onAnrDetected(anr: AnrModel)

    /** The watchdog ended by itself: only the reference is dropped. */
    fun clearWatchdog()

    /** The watchdog must stop: it is interrupted and dropped. */
    fun stopWatchdog()
}

/**
 * Listens for the main thread's answer to the watchdog's ping.
 */
class AnrListener : Runnable {
    @Volatile
    var answered = false

    override fun run() {
        answered = true
    }
}

/**
 * Pings the main thread every 5 s; a ping still unanswered after 5 s is an ANR, reported once until
 * the main thread answers again. It ends when no activity is started any more, and stops when the
 * SDK or ANR reporting is off.
 */
internal class AnrWatchdog(
    private val listener: AnrEventListener,
    private val snapshot: AnrSnapshot,
    private val mainThreadPing: AnrListener
) : Thread("IBG-anr-watchdog") {

    init {
        isDaemon = true
    }

    override fun run() {
        val mainHandler = Handler(Looper.getMainLooper())
        var reported = false
        try {
            while (!isInterrupted) {
                if (!Instabug.isEnabled() || !AnrConfiguration().isEnabled()) return listener.stopWatchdog()
                if (InstabugCore.getStartedActivitiesCount() == 0) return listener.clearWatchdog()
                mainThreadPing.answered = false
                mainHandler.post(mainThreadPing)
                sleep(TIMEOUT_MS)
                if (mainThreadPing.answered) {
                    reported = false
                } else if (!reported) {
                    reported = true
                    Instabug.getApplicationContext()?.let { listener.onAnrDetected(snapshot.captureMainThread(it)) }
                }
            }
        } catch (e: InterruptedException) {
            interrupt()
        }
    }

    private companion object {
        const val TIMEOUT_MS = 5000L
    }
}
