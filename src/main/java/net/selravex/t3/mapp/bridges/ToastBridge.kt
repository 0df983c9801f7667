/*
 * Registers a global Toast object on the activity's runtime. Its showInfo and showWarning
 * functions show the script's message on that activity through the net.selravex.toasts extension
 * functions.
 */
package net.selravex.t3.mapp.bridges

import com.eclipsesource.v8.V8Object

import net.selravex.t3.mapp.MiniAppActivity
import net.selravex.t3.mapp.registerFunctions
import net.selravex.t3.mapp.V8Interface
import net.selravex.toasts.showInfo
import net.selravex.toasts.showWarning

class ToastBridge(private val activity: MiniAppActivity) : IToastBridge {

    companion object {
        fun register(activity: MiniAppActivity) {
            val bridge = ToastBridge(activity)
            val toastObject = V8Object(activity.runtime).apply {
                registerFunctions(this, bridge)
            }
            activity.runtime.add("Toast", toastObject)
            // Closing releases only this Java handle; the Toast global stays reachable from
            // scripts.
            toastObject.close()
        }
    }

    @V8Interface(jsFn = "showInfo")
    override fun showInfo(msg: String) {
        activity.showInfo(msg)
    }

    @V8Interface(jsFn = "showWarning")
    override fun showWarning(msg: String) {
        activity.showWarning(msg)
    }

}
