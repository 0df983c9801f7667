/*
 * load maps two names to sound ids from raw resources. play looks a name up, plays it once, and
 * only logs an unknown name.
 */
package net.selravex.t3.utils

import android.media.SoundPool
import net.selravex.t3.R
import net.selravex.t3.app.OsApp
import net.selravex.t3.logger.LogUtil

/**
 * The short sounds a mini-app plays by name (Sounds.play in scripts).
 */
object Sounds {
    /**
     * At most two sounds play at the same time.
     */
    private val soundPool: SoundPool = SoundPool.Builder().setMaxStreams(2).build()
    private val sounds = HashMap<String, Int>()

    fun load() {
        val app = OsApp.osApp
        sounds["success"] = soundPool.load(app, R.raw.success, 1)
        sounds["error"] = soundPool.load(app, R.raw.error, 1)
    }

    fun play(name: String) {
        val soundId = sounds[name]
        if (soundId == null) {
            LogUtil.w("Sounds", "no sound %s", name)
            return
        }
        // Plays at volume 1 on the left and right, priority 1, no loop, and normal rate.
        soundPool.play(soundId, 1f, 1f, 1, 0, 1f)
    }
}
