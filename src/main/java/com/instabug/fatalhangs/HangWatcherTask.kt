package com.instabug.fatalhangs

import android.os.Handler
import android.os.Looper
import com.instabug.fatalhangs.di.FatalHangsCache
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Watches the main thread: when a ping stays unanswered for 2 s, a hang is cached at once (so a
 * hang that ends the process is still sent at the next start); when the main thread answers again
 * the hang gets its duration and is synced.
 */
class HangWatcherTask(private val detector: FatalHangsDetector) : Runnable {

    override fun run() {
        val mainHandler = Handler(Looper.getMainLooper())
        try {
            while (!Thread.currentThread().isInterrupted) {
                val answered = AtomicBoolean()
                mainHandler.post { answered.set(true) }
                Thread.sleep(HANG_THRESHOLD_MS)
                if (answered.get()) continue
                val startedAt = System.currentTimeMillis() - HANG_THRESHOLD_MS
                val hang = FatalHangsCache.saveOngoing(startedAt)
                while (!answered.get()) Thread.sleep(POLL_MS)
                FatalHangsCache.complete(hang, System.currentTimeMillis() - startedAt)
                FatalHangsDetector.triggerSync(detector)
            }
        } catch (e: InterruptedException) {
            Thread.currentThread().interrupt()
        }
    }

    private companion object {
        const val HANG_THRESHOLD_MS = 2000L
        const val POLL_MS = 100L
    }
}
