/*
 * Declares a play function that takes a sound name from scripts.
 */
package net.selravex.t3.mapp.bridges

import net.selravex.t3.mapp.V8Interface

interface ISoundsBridge {

    @V8Interface(jsFn = "play")
    fun play(soundName: String);
}
