/*
 * Registers a global Sounds object in the V8 runtime whose play function passes the script's sound
 * name straight to Sounds.play, with no check on the name here.
 */
package net.selravex.t3.mapp.bridges

import com.eclipsesource.v8.V8
import com.eclipsesource.v8.V8Object

import net.selravex.t3.mapp.registerFunctions
import net.selravex.t3.mapp.V8Interface
import net.selravex.t3.utils.Sounds

class SoundsBridge(v8: V8) : ISoundsBridge {

    companion object {
        fun register(v8: V8) {
            val bridge = SoundsBridge(v8)
            val soundsObject = V8Object(v8).apply {
                registerFunctions(this, bridge)
            }
            v8.add("Sounds", soundsObject)
            soundsObject.close()
        }
    }

    @V8Interface(jsFn = "play")
    override fun play(soundName: String) {
        Sounds.play(soundName)
    }

}
