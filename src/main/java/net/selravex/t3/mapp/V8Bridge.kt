package net.selravex.t3.mapp

import com.eclipsesource.v8.V8

import net.selravex.t3.mapp.bridges.ActivityBridge
import net.selravex.t3.mapp.bridges.ConsoleBridge
import net.selravex.t3.mapp.bridges.HttpBridge
import net.selravex.t3.mapp.bridges.RouteBridge
import net.selravex.t3.mapp.bridges.SoundsBridge
import net.selravex.t3.mapp.bridges.StorageBridge
import net.selravex.t3.mapp.bridges.ToastBridge

/**
 * Installs the native bridges into the script runtime of one mini-app activity.
 */
class V8Bridge(private val miniApp: MiniAppActivity, private val v8: V8) {

    /**
     * Call this once, before any page script that uses these bridges runs; otherwise those globals
     * do not exist yet.
     */
    fun registerBridges() {
        ConsoleBridge.register(v8)
        ActivityBridge.register(miniApp)
        ToastBridge.register(miniApp)
        RouteBridge.register(v8)
        HttpBridge.register(miniApp)
        SoundsBridge.register(v8)
        StorageBridge.register(v8)
    }
}
